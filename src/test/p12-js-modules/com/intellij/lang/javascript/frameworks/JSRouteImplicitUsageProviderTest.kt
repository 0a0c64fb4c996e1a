/*
 * Checks the registered implicit usage providers on the same default export placed in two folders.
 * In pages/index.js the export counts as used, while in src/index.js it does not. The local
 * function used finds the file's default-export assignment and asks every provider about it.
 */
package com.intellij.lang.javascript.frameworks

import com.intellij.codeInsight.daemon.ImplicitUsageProvider
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSRouteImplicitUsageProviderTest {
  @Test
  fun `default exports count as used only in route folders`(@TempDir folder: Path) {
    for (dir in listOf("pages", "src")) {
      Files.createDirectories(folder.resolve(dir))
      Files.writeString(folder.resolve("$dir/index.js"), "export default function Page() {}\n")
    }
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val providers = ExtensionPointName<ImplicitUsageProvider>("com.intellij.implicitUsageProvider").extensionList
    fun used(dir: String): Boolean {
      val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("$dir/index.js").toString())!!)
      val export = PsiTreeUtil.findChildOfType(file, ES6ExportDefaultAssignment::class.java)!!
      // true if any one provider marks it, so the expectation covers all registered providers
      // together.
      return providers.any { it.isImplicitUsage(export) }
    }
    assertEquals(listOf(true, false), listOf(used("pages"), used("src")))
  }
}
