/*
 * Checks that the registered log-out action clears both the AI service token and the licence it
 * was stored with in CredentialsHolder.
 */
package com.intellij.ml.llm.core.actions

import com.intellij.ml.llm.core.models.openai.CredentialsHolder
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class AIAssistantLogoutFromAIPlatformActionTest {
  @Test
  fun `the registered log-out action drops the AI service token and the licence it was taken for`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val credentials = CredentialsHolder.getInstance()
    // The token and licence are set in one call, so the later nulls show that one action clears
    // both.
    credentials.setProxyServerTokenWithLicense("header.payload.signature", "L-1")
    assertEquals("L-1", credentials.getUsedLicense())

    val action = ActionManager.getInstance().getAction("AIAssistant.LogoutFromAIPlatform")
    // The event is built from a data context holding only the project, under the place "test".
    action.actionPerformed(AnActionEvent.createFromDataContext("test", null, SimpleDataContext.getProjectContext(project)))

    assertNull(credentials.getProxyServerToken())
    assertNull(credentials.getUsedLicense())
  }
}
