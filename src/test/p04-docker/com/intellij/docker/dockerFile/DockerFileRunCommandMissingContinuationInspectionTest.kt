/*
 * Runs the registered RUN continuation inspection over a Dockerfile whose RUN line lacks its
 * trailing backslash, then applies the reported problem's fix. The inspection is picked by short
 * name from the local inspection extensions, and its visitor is applied by hand to every PSI
 * element. The problem's element and the RUN instruction's text after the fix are then checked.
 */
package com.intellij.docker.dockerFile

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

class DockerFileRunCommandMissingContinuationInspectionTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `a RUN line without its backslash is reported and the fix adds it`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val project: Project = report.project!!
    val path = folder.resolve("Dockerfile")
    // The RUN line ends after curl with no backslash, while the indented lines after it already
    // use a backslash and contain a comment line.
    Files.writeString(path, "FROM alpine:3.19\nRUN apk add curl\n    apk add git \\\n    # tools\n    jq\nCMD [\"sh\"]\n")
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!) as DockerPsiFile

    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<LocalInspectionTool>().single { it.shortName == "DockerFileRunCommandMissingContinuation" }
    val holder = ProblemsHolder(InspectionManager.getInstance(project), file, false)
    val visitor = inspection.buildVisitor(holder, false)
    // The holder only collects problems, so each element is visited recursively to reach every
    // node in the file.
    fun visit(element: PsiElement) {
      element.accept(visitor)
      element.children.forEach(::visit)
    }
    visit(file)

    val problem = holder.results.single()
    // The problem sits on the last word of the line that lacks the backslash.
    assertEquals("curl", problem.psiElement.text)
    problem.fixes.single().applyFix(project, problem)
    // After the fix, one space and a backslash follow curl, and the RUN instruction runs through
    // jq.
    assertEquals("RUN apk add curl \\\n    apk add git \\\n    # tools\n    jq", file.children.single { it.text.startsWith("RUN") }.text)
  }
}
