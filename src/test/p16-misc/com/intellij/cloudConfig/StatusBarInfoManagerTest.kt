package com.intellij.cloudConfig

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.wm.WindowManager
import host.HostProject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** Settings sync runs over the sign-in stand-in: no account is signed in, so sync stays off. */
class StatusBarInfoManagerTest {
  @TempDir
  lateinit var dir: Path

  @AfterEach
  fun off() {
    CloudConfigManager.getInstance().disable()
  }

  private fun visible(actionId: String): Boolean {
    val action = ActionManager.getInstance().getAction(actionId)!!
    val event = AnActionEvent.createFromDataContext("test", null, DataContext { null })
    action.update(event)
    return event.presentation.isEnabledAndVisible
  }

  @Test
  fun `without a signed-in account the status bar gets no sync widget and only the connect action shows`() {
    val project = HostProject(dir)
    ProjectManager.getInstance().projectOpened(project)
    try {
      StatusBarInfoManager.MyStartupActivity().runActivity(project)
      val statusBar = WindowManager.getInstance().getStatusBar(project)!!
      assertNull(statusBar.getWidget("CloudConfig"))

      CloudConfigManager.getInstance().recalculateInitStatus(project)
      assertEquals(StatusInfo.JBA_NOT_FOUND, CloudConfigManager.getInstance().statusInfo)
      // account not found and not connected here: the widget falls through to removal
      StatusBarInfoManager().update(true)
      assertNull(statusBar.getWidget("CloudConfig"))

      // the account is not found: the connect action is there to sign in
      assertTrue(visible("CloudConfig.Connect"))
      for (id in listOf("CloudConfig.Group", "CloudConfig.Disable", "CloudConfig.AutoUpdatePlugins")) {
        assertFalse(visible(id), id)
      }
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}
