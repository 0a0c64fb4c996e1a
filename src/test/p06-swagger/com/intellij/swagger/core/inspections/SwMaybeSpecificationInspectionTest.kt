/*
 * Runs the specification inspection on a plain JSON schema file in a temporary host project. It
 * runs once with no user marking and once after the file is marked IGNORED through the project's
 * user-defined specification service. It then applies the one action the reported problem offers.
 * Each test opens a new project in open and disposes it in close.
 */
package com.intellij.swagger.core.inspections

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.components.service
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.detectUserDefinedSpecificationType
import com.intellij.swagger.core.model.SwUserDefinedSpecifications
import host.HostProject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class SwMaybeSpecificationInspectionTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: HostProject

  @BeforeEach
  fun open() {
    project = HostProject(dir)
    ProjectManager.getInstance().projectOpened(project)
  }

  @AfterEach
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /**
   * Builds the inspection's visitor on a new holder with isOnTheFly true and visits only the file
   * element. The problems collected in the returned holder are therefore those raised for the file
   * as a whole.
   */
  private fun inspect(file: PsiFile): ProblemsHolder {
    val holder = ProblemsHolder(InspectionManager.getInstance(project), file, true)
    SwMaybeSpecificationInspection().buildVisitor(holder, true).visitFile(file)
    return holder
  }

  @Test
  fun `a file the user ignored is offered a fix that stops ignoring it`() {
    Files.writeString(dir.resolve("pet.json"), """{"type": "object", "properties": {"name": {"type": "string"}}}""")
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.resolve("pet.json").toString())!!
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    // Unmarked, this schema file draws no problem at all.
    assertEquals(0, inspect(file).results.size)

    val userTypes = project.service<SwUserDefinedSpecifications>()
    // The pointer is created with the user-types service as its parent disposable, so it lives no
    // longer than that service.
    userTypes.markAsSpecification(VirtualFilePointerManager.getInstance().create(virtualFile, userTypes, null), SwSpecificationType.IGNORED)
    val problem = inspect(file).results.single()
    // The single problem sits on a "type" key. The quotes are trimmed because JSON PSI text
    // includes them.
    assertEquals("type", problem.psiElement.text.trim('"'))

    // Applying the problem's only action removes the IGNORED marking, so the user-defined type
    // reads UNKNOWN again.
    problem.fixes.single().applyFix(project, problem)
    assertEquals(SwSpecificationType.UNKNOWN, file.detectUserDefinedSpecificationType())
  }
}
