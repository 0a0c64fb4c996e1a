/*
 * Checks the registered suspicious-name-combination inspection by running its visitor over every
 * element of a parsed JavaScript file and comparing the messages it records. The file is written
 * to a temporary folder, the folder is opened as a project, and the file is resolved to PSI. The
 * inspection is picked from the local-inspection extensions by its short name.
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
 * The registered name-combination inspection reports a value of one name group given to a name of another,
 * by the words of camel-case names; names of one group, or of no group, pass.
 */
class JSSuspiciousNameCombinationInspectionTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `names of different groups are reported, names of one group are not`() {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Five assignments: height to x, minX to boxTop, and x to y inside a function are expected to
    // be reported. right to left and w to width are expected to pass.
    val path = Files.writeString(folder.resolve("a.js"),
                                 "var x = height;\nvar left = right;\nboxTop = minX;\nfunction move() { y = x; }\nvar width = w;\n")
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!

    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<LocalInspectionTool>().single { it.shortName == "JSSuspiciousNameCombination" }
    val holder = ProblemsHolder(InspectionManager.getInstance(project), file, false)
    val visitor = inspection.buildVisitor(holder, false)
    // The visitor looks only at the element it is given, so visit walks the tree itself, parent
    // before children. The holder's results therefore come in text order, which the expected list
    // follows.
    fun visit(element: PsiElement) {
      element.accept(visitor)
      element.children.forEach(::visit)
    }
    visit(file)

    assertEquals(listOf("'height' should probably not be assigned to 'x'", "'minX' should probably not be assigned to 'boxTop'",
                        "'x' should probably not be assigned to 'y'"),
                 holder.results.map { it.descriptionTemplate })
  }
}
