/*
 * Checks the action that adds a compose file to, or drops it from, the set kept in sync with the
 * Services view. Each event comes from a data context that answers only the project and the PSI
 * file. The test calls update to read the presentation and actionPerformed to toggle, then checks
 * the shared set of synced files. The file is synced once and unsynced again, so the set ends as
 * it started.
 */
package com.intellij.docker.composeFile.actions

import com.intellij.docker.compose.ComposeFilesSynchronizedWithServiceView
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class SyncComposeFileWithServiceViewTest {
  @TempDir
  lateinit var folder: Path

  /**
   * A new event is built for every call, because update writes into the event's presentation.
   */
  private fun event(project: Project, file: PsiFile) = AnActionEvent.createFromDataContext("EditorPopup", null, DataContext { id ->
    when (id) {
      CommonDataKeys.PROJECT.name -> project
      CommonDataKeys.PSI_FILE.name -> file
      else -> null
    }
  })

  private fun psiFile(project: Project, name: String, text: String): PsiFile {
    val path = folder.resolve(name)
    Files.writeString(path, text)
    // Both lookups are asserted non-null, so a file missing from the virtual file system or the
    // PSI fails here.
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
  }

  @Test
  fun `the registered action turns syncing of a compose file on and off, and is hidden in other YAML files`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val project = report.project!!
    val action = ActionManager.getInstance().getAction("Docker.SyncComposeFileWithServiceView")
    val compose = psiFile(project, "docker-compose.yml", "services:\n  web:\n    image: nginx\n")
    val synced = ComposeFilesSynchronizedWithServiceView.getInstance()

    // Before syncing, update makes the action visible with the text that starts syncing.
    val before = event(project, compose).also { action.update(it) }
    assertTrue(before.presentation.isVisible)
    assertEquals("Sync with Services View", before.presentation.text)

    // The first perform turns syncing on: the file joins the set, and update then shows the text
    // that stops syncing.
    action.actionPerformed(event(project, compose))
    assertTrue(compose.virtualFile in synced.getFiles())
    val on = event(project, compose).also { action.update(it) }
    assertEquals("Stop Syncing with Services View", on.presentation.text)

    action.actionPerformed(event(project, compose))
    // The second perform toggles back and removes the file from the set.
    assertFalse(compose.virtualFile in synced.getFiles())

    val other = psiFile(project, "config.yml", "key: value\n")
    // A YAML file that is not a compose file gets an invisible action.
    assertFalse(event(project, other).also { action.update(it) }.presentation.isVisible)
  }
}
