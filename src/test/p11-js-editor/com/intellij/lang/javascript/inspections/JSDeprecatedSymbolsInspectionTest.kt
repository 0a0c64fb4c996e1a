/*
 * Checks that a call of a function marked @deprecated in its JSDoc is reported, and that a call of
 * an unmarked function is not. The project is opened on the temporary folder before the file is
 * written into it. The inspection is looked up by short name and run by visiting each element with
 * its visitor. Its single result is checked for both the reported text and its line.
 */
package com.intellij.lang.javascript.inspections

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The registered deprecated-symbols inspection reports a use of a function whose JSDoc says @deprecated, at the use's name.
 */
class JSDeprecatedSymbolsInspectionTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `a call of a deprecated function is reported at its name`() {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val path = Files.writeString(folder.resolve("a.js"), "/** @deprecated */\nfunction old() {}\nfunction current() {}\nold();\ncurrent();\n")
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!

    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<LocalInspectionTool>().single { it.shortName == "JSDeprecatedSymbols" }
    val holder = ProblemsHolder(InspectionManager.getInstance(project), file, false)
    val visitor = inspection.buildVisitor(holder, false)
    fun visit(element: PsiElement) {
      element.accept(visitor)
      element.children.forEach(::visit)
    }
    visit(file)

    val problem = holder.results.single()
    assertEquals("old", problem.psiElement.text)
    // getLineNumber is zero-based: the call old() is on the fourth line, index 3, so the
    // declaration at index 1 is not what was reported.
    assertEquals(3, file.viewProvider.document!!.getLineNumber(problem.psiElement.textRange.startOffset))
  }
}
