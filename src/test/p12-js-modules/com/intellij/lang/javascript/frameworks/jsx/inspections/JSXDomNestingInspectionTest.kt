/*
 * Runs the registered JSX DOM-nesting inspection over a newly written .tsx file and checks which
 * tag names it reports. The helper launches a project on a temporary folder and writes the text.
 * It then finds the inspection by its short name among the local inspections and walks every PSI
 * element with that inspection's visitor, so the holder collects all problems. Each test compares
 * only the holder's results.
 */
package com.intellij.lang.javascript.frameworks.jsx.inspections

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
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
 * The registered JSX nesting inspection reports an HTML tag under a parent the DOM does not allow (the file is .tsx:
 * no parser for ECMAScript 6, the language of .jsx files, is registered here); components are not checked.
 */
class JSXDomNestingInspectionTest {
  /**
   * JUnit gives each test a new empty folder; problems() writes app.tsx into it and launches the
   * project on it.
   */
  @TempDir
  lateinit var folder: Path

  /**
   * Returns the file together with the holder. The holder is created with isOnTheFly false, and
   * the visitor reaches the file first, then each child recursively, parents before children, so
   * every nested tag is visited.
   */
  private fun problems(text: String): Pair<PsiFile, ProblemsHolder> {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val path = folder.resolve("app.tsx")
    Files.writeString(path, text)
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    // single fails the test when no local inspection, or more than one, has the short name
    // JSXDomNesting.
    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<LocalInspectionTool>().single { it.shortName == "JSXDomNesting" }
    val holder = ProblemsHolder(InspectionManager.getInstance(project), file, false)
    val visitor = inspection.buildVisitor(holder, false)
    fun visit(element: PsiElement) {
      element.accept(visitor)
      element.children.forEach(::visit)
    }
    visit(file)
    return file to holder
  }

  @Test
  fun `a td in a div is reported on its name`() {
    val (_, holder) = problems("const a = <div><td/><span/></div>;\n")
    // Only td is reported, on the text of its name element; the span sibling, allowed in a div,
    // gives nothing.
    assertEquals(listOf("td"), holder.results.map { it.psiElement.text })
    // The one reported problem carries no quick fixes; a null fix array is compared as an empty
    // list.
    assertEquals(emptyList<Any>(), holder.results.single().fixes?.toList() ?: emptyList<Any>())
  }

  @Test
  fun `a col in a colgroup is not reported`() {
    val (_, holder) = problems("const a = <table><colgroup><col/></colgroup></table>;\n")
    assertEquals(emptyList<Any>(), holder.results)
  }

  @Test
  fun `a component under a table is not checked`() {
    val (_, holder) = problems("function Row() { return null; }\nconst a = <table><Row/></table>;\n")
    assertEquals(emptyList<Any>(), holder.results)
  }
}
