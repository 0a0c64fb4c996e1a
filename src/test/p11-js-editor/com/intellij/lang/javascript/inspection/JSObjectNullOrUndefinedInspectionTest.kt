/*
 * Checks the null-or-undefined dereference inspection over one file holding several small cases.
 * The inspection is found by short name among the registered local inspections. Its visitor is
 * driven by hand over every element, and the descriptions collected in the holder are compared in
 * order.
 */
package com.intellij.lang.javascript.inspection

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
 * The registered inspection reports a dereferenced name that the flow shows null or undefined on every path
 * (or on some: "possibly"), and not where a condition or an earlier dereference proved it set.
 */
class JSObjectNullOrUndefinedInspectionTest {
  @Test
  fun `null and undefined dereferences are reported as the flow shows them`(@TempDir folder: Path) {
    // Expected: a and u are reported; p is null unless the branch ran, so it is possibly null; s
    // is only dereferenced inside if (s); n is reported at n.x but not at n.y, because the first
    // dereference proves it set.
    val path = Files.writeString(folder.resolve("a.js"), "let a = null;\na.b;\nlet u;\nu();\nlet p = null;\nif (c) p = {};\np.q;\n" +
                                                         "let s = null;\nif (s) s.t;\nlet n = null;\nn.x;\nn.y;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<LocalInspectionTool>().single { it.shortName == "JSObjectNullOrUndefined" }
    val holder = ProblemsHolder(InspectionManager.getInstance(project), file, false)
    val visitor = inspection.buildVisitor(holder, false)
    // The visitor from buildVisitor sees only the elements it is given, so each child is visited
    // explicitly, parents before children.
    fun visit(element: PsiElement) {
      element.accept(visitor)
      element.children.forEach(::visit)
    }
    visit(file)

    // Results keep the order in which they were reported, which follows the walk and so the order
    // of the text.
    assertEquals(listOf("'a' is null", "'u' is undefined", "'p' is possibly null", "'n' is null"), holder.results.map { it.descriptionTemplate })
  }
}
