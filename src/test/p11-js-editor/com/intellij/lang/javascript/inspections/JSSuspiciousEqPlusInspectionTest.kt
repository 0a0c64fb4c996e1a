/*
 * Checks the =+ inspection and its quick fix. The project is opened first, and the launcher's
 * report must show no failures, with its log lines as the failure message. The file is then
 * written and the inspection is found by short name. Its visitor is walked over every element, and
 * the single result's fix is applied in place.
 */
package com.intellij.lang.javascript.inspections

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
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
 * The registered '=+' inspection reports "x =+1" on the two signs (not "x = +1" nor "x += 1"), and its fix makes it "x +=1".
 */
class JSSuspiciousEqPlusInspectionTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `eq plus written together is reported and the fix turns it into plus eq`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    // An empty failure list is required before anything else, and the joined log lines explain a
    // failed start.
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val project: Project = report.project!!
    val path = folder.resolve("a.js")
    Files.writeString(path, "var x = 0;\nx =+1;\nx = +2;\nx += 3;\n")
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!

    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<LocalInspectionTool>().single { it.shortName == "JSSuspiciousEqPlus" }
    val holder = ProblemsHolder(InspectionManager.getInstance(project), file, false)
    val visitor = inspection.buildVisitor(holder, false)
    fun visit(element: PsiElement) {
      element.accept(visitor)
      element.children.forEach(::visit)
    }
    visit(file)

    val problem = holder.results.single()
    assertEquals("x =+1", problem.psiElement.text)
    // The problem is reported on the whole assignment, but its range inside that element covers
    // only the two signs.
    assertEquals("=+", problem.textRangeInElement!!.substring(problem.psiElement.text))
    // applyFix edits the file directly; only x =+1 changes, and the other lines stay as written.
    problem.fixes.single().applyFix(project, problem)
    assertEquals("var x = 0;\nx +=1;\nx = +2;\nx += 3;\n", file.text)
  }
}
