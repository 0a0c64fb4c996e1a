/*
 * Tests the kill switches that decide whether the AI assistant may run in a project. Each switch
 * is a registered extension whose level for a project is Allowed or names its reason. The overall
 * level is surfaced through a query, a boolean check, a throwing check and a project service.
 * Covered triggers are a missing licence, the turn-off action, a ".noai" file, whether present at
 * start or made and deleted through the VFS, and the "noai" system property.
 */
package com.intellij.ml.llm.core

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class AIAssistantKillSwitchTest {
  /**
   * Launches the host on the folder and returns its project.
   */
  private fun openProject(folder: Path) = Launcher.run(arrayOf(folder.toString())) {}.project!!

  /**
   * The single registered kill switch of the given type.
   */
  private inline fun <reified T : AIAssistantKillSwitch> killSwitch(): T =
    AIAssistantKillSwitch.EP_NAME.extensionList.filterIsInstance<T>().single()

  @Test
  fun `without a licence the assistant stays off`(@TempDir folder: Path) {
    val project = openProject(folder)
    // The launched host has no initialized licence, so that switch decides the overall level.
    assertEquals(AIAssistantKillSwitch.Level.IdeLicenseNotInitialized, getAssistantAllowedLevel(project))
    assertFalse(isAssistantAllowed(project))
    // The throwing check carries the level that blocked the assistant.
    val error = assertThrows<AIAssistantForbiddenException> { isAssistantAllowedOrThrow(project) }
    assertEquals(AIAssistantKillSwitch.Level.IdeLicenseNotInitialized, error.level)
    // The project service exposes the same level.
    assertEquals(AIAssistantKillSwitch.Level.IdeLicenseNotInitialized, project.service<AIAssistantAllowedLevelService>().level.value)
  }

  @Test
  fun `the project setting turns the assistant off for its project`(@TempDir folder: Path) {
    val project = openProject(folder)
    val userSetting = killSwitch<UserSettingKillSwitch>()
    assertEquals(AIAssistantKillSwitch.Level.Allowed, userSetting.getLevel(project))
    // The data context answers only the project key, which is all the turn-off action is given.
    ActionManager.getInstance().getAction("AIAssistant.TurnOff").actionPerformed(
      AnActionEvent.createFromDataContext("test", null, DataContext { if (it == CommonDataKeys.PROJECT.name) project else null }))
    assertEquals(AIAssistantKillSwitch.Level.UserSetting, userSetting.getLevel(project))
    // A null project still gets Allowed, so the setting applies only to the project it was turned
    // off in.
    assertEquals(AIAssistantKillSwitch.Level.Allowed, userSetting.getLevel(null))
  }

  @Test
  fun `a noai file or the noai flag turn the assistant off`(@TempDir folder: Path) {
    // The file exists before the project opens.
    Files.writeString(folder.resolve(".noai"), "")
    val project = openProject(folder)
    assertEquals(AIAssistantKillSwitch.Level.ProjectFile, killSwitch<ProjectFileKillSwitch>().getLevel(project))

    val jvmFlag = killSwitch<JvmFlagKillSwitch>()
    // Without the system property the flag switch allows the assistant.
    assertEquals(AIAssistantKillSwitch.Level.Allowed, jvmFlag.getLevel(project))
    System.setProperty("noai", "true")
    try {
      assertEquals(AIAssistantKillSwitch.Level.JvmFlag, jvmFlag.getLevel(project))
    }
    finally {
      // Cleared in finally so the property does not leak into other tests.
      System.clearProperty("noai")
    }
  }

  @Test
  fun `a noai file made and deleted through the VFS turns the assistant off and on again`(@TempDir folder: Path) {
    val project = openProject(folder)
    val projectFile = killSwitch<ProjectFileKillSwitch>()
    assertEquals(AIAssistantKillSwitch.Level.Allowed, projectFile.getLevel(project))
    // Created through the VFS inside a write action, after the project is already open.
    val noai = WriteAction.compute<VirtualFile, Throwable> { LocalFileSystem.getInstance().findFileByNioFile(folder)!!.createChildData(null, ".noai") }
    // The switch sees the new file without reopening the project.
    assertEquals(AIAssistantKillSwitch.Level.ProjectFile, projectFile.getLevel(project))
    WriteAction.run<Throwable> { noai.delete(null) }
    // Deleting the file through the VFS brings the level back to Allowed.
    assertEquals(AIAssistantKillSwitch.Level.Allowed, projectFile.getLevel(project))
  }
}
