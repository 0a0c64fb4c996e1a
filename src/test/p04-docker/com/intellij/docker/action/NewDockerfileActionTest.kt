/*
 * Performs the NewDockerfile action with an IdeView that offers only the temporary project folder.
 * It then checks that the created Dockerfile equals the bundled Dockerfile.ft template text, and
 * that the action is no longer enabled once the folder holds a Dockerfile.
 */
package com.intellij.docker.action

import com.intellij.ide.IdeView
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class NewDockerfileActionTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `a Dockerfile is created from the template in the selected folder, once`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val project = report.project!!
    val dir = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByNioFile(folder)!!)!!
    // Every directory query returns the same folder, so the action has exactly one place to create
    // the file.
    val view = object : IdeView {
      override fun getDirectories(): Array<PsiDirectory> = arrayOf(dir)
      override fun getOrChooseDirectory(): PsiDirectory = dir
    }
    val context = DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        LangDataKeys.IDE_VIEW.name -> view
        else -> null
      }
    }
    val action = ActionManager.getInstance().getAction("NewDockerfile")
    // Each call makes a fresh event, since update writes into the event's presentation.
    fun event() = AnActionEvent.createFromDataContext("ProjectViewPopup", null, context)

    val before = event().also { action.update(it) }
    assertTrue(before.presentation.isEnabledAndVisible)
    action.actionPerformed(event())

    // The file must equal the template resource exactly.
    assertEquals(javaClass.getResource("/fileTemplates/internal/Dockerfile.ft")!!.readText(), Files.readString(folder.resolve("Dockerfile")))
    val after = event().also { action.update(it) }
    // With a Dockerfile already present the action is disabled, so a second one is not offered.
    assertFalse(after.presentation.isEnabledAndVisible)
  }
}
