package com.intellij.lang.javascript.search

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.UseScopeEnlarger
import host.Launcher
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * Search scope: the registered enlarger widens the use scope of a JavaScript element only in a project of
 * more than one module, and then to the files that include its file.
 */
class JavaScriptUseScopeEnlargerTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `one module keeps the default scope and more modules get the including files`() {
    val path = Files.writeString(folder.resolve("a.js"), "function f() {}\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val vFile = LocalFileSystem.getInstance().findFileByNioFile(path)!!
    val element = PsiManager.getInstance(project).findFile(vFile)!!.findElementAt(0)!!
    val enlarger = ExtensionPointName<UseScopeEnlarger>("com.intellij.useScopeEnlarger").extensionList
      .filterIsInstance<JavaScriptUseScopeEnlarger>().single()

    assertNull(enlarger.getAdditionalUseScope(element))

    ModuleManager.getInstance(project).newModule("second")
    // no file includes a.js: an empty scope, not null
    val scope = enlarger.getAdditionalUseScope(element) as GlobalSearchScope
    assertFalse(scope.contains(vFile))
  }
}
