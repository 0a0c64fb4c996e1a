package com.intellij.lang.javascript.modules.extensions

import com.intellij.lang.javascript.modules.JSModuleDescriptorFactory
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The import path text a JavaScript file gets through the registered path strategies: JSON and stylesheets keep their
 * extension (and their folders are not imported by name), a package of "type": "module" and .mjs/.mts targets spell the
 * extension out (.mts as .mjs), other imports drop it.
 */
class ImportModulePathStrategyTest {
  @Test
  fun `the registered strategies decide the extension of an import path`(@TempDir folder: Path) {
    for (name in listOf("esm", "plain")) {
      val dir = Files.createDirectories(folder.resolve(name))
      Files.writeString(dir.resolve("package.json"), if (name == "esm") """{"type": "module"}""" else "{}")
      for (file in listOf("main.js", "util.js", "data.json", "lib.mts")) Files.writeString(dir.resolve(file), "")
    }
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val fileSystem = LocalFileSystem.getInstance()
    fun place(dir: String) = ReadAction.compute<PsiFile, RuntimeException> {
      PsiManager.getInstance(project).findFile(fileSystem.findFileByNioFile(folder.resolve("$dir/main.js"))!!)!!
    }
    fun names(dir: String, vararg paths: String): List<String> = ReadAction.compute<List<String>, RuntimeException> {
      paths.map { JSModuleDescriptorFactory.getModuleName(it, fileSystem.findFileByNioFile(folder.resolve(dir).resolve(it)), place(dir)) }
    }

    assertEquals(listOf("./util", "./data.json", "./lib.mjs"), names("plain", "./util.js", "./data.json", "./lib.mts"))
    assertEquals(listOf("./util.js", "./data.json"), names("esm", "./util.js", "./data.json"))
    assertFalse(JSModuleDescriptorFactory.isDirectoryImportAvailable(place("plain"), ".json"))
    assertTrue(JSModuleDescriptorFactory.isDirectoryImportAvailable(place("plain"), ".js"))
  }
}
