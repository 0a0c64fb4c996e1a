/*
 * Checks the jQuery efficiency inspection on one function holding repeated, HTML-building,
 * attribute and conditional selectors. The inspection instance is taken by type from the
 * registered local inspections, so its option field can be switched between runs. Each run builds
 * a fresh holder and visitor and walks every element.
 */
package com.intellij.lang.javascript.inspections

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The registered jQuery inspection reports a selector call repeated in one block (not one directly under an if, nor
 * HTML that builds elements, nor a selector used once), and, where attribute and pseudo selectors are not allowed, those.
 */
class JSJQueryEfficiencyInspectionTest {
  @TempDir
  lateinit var folder: Path

  /**
   * Returns each problem as the reported element's text paired with its description, in reporting
   * order.
   */
  private fun problems(inspection: JSJQueryEfficiencyInspection, file: PsiFile): List<Pair<String, String>> {
    val holder = ProblemsHolder(InspectionManager.getInstance(file.project), file, false)
    val visitor = inspection.buildVisitor(holder, false)
    fun visit(element: PsiElement) {
      element.accept(visitor)
      element.children.forEach(::visit)
    }
    visit(file)
    return holder.results.map { it.psiElement.text to it.descriptionTemplate }
  }

  @Test
  fun `a repeated selector is reported in its block`() {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // $("#a") appears three times: twice in the block and once directly under the if; $("<div>")
    // builds elements, and jQuery("a[href]") is used once.
    val text = "function f() {\n  \$(\"#a\").hide();\n  \$(\"#a\").show();\n  \$(\"<div>\").appendTo(x);\n  \$(\"<div>\").appendTo(y);\n" +
               "  jQuery(\"a[href]\").hide();\n  if (c) \$(\"#a\").hide();\n}\n"
    val path = Files.writeString(folder.resolve("a.js"), text)
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<JSJQueryEfficiencyInspection>().single()

    val duplicated = "\$(\"#a\")" to "Duplicated jQuery selector"
    // Both occurrences in the block are reported, and the one under the if is not.
    assertEquals(listOf(duplicated, duplicated), problems(inspection, file))
    // Turning the option off on the shared instance makes the next run report the attribute
    // selector as well, after the two duplicates.
    inspection.myAllowAttributeAndPseudoSelectors = false
    assertEquals(listOf(duplicated, duplicated, "jQuery(\"a[href]\")" to "Attribute selector used in a jQuery selector"),
                 problems(inspection, file))
  }
}
