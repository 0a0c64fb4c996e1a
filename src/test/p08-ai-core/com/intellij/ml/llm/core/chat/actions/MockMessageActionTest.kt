/*
 * Tests the internal mock-message action in a launched project. Without a current chat session in
 * the data context, update hides and disables it. When performed with a session, it adds the
 * question "Mock Message", and the response served by withMockResponse completes the chat. The
 * answer arrives asynchronously, so the test polls the session's messages before asserting.
 */
package com.intellij.ml.llm.core.chat.actions

import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.service
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class MockMessageActionTest {
  @Test
  fun `the internal mock message action sends a mock question that the mock answer completes, and needs a chat`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val action = ActionManager.getInstance().getAction("AIAssistant.Internal.MockMessage")
    // This context answers only with the project, so the lookup of the current session gets null.
    val noChat = AnActionEvent.createFromAnAction(action, null, "test", DataContext { if (it == CommonDataKeys.PROJECT.name) project else null })
    action.update(noChat)
    assertFalse(noChat.presentation.isEnabledAndVisible)

    // A plain custom chat is created and used as the current session below.
    val chat = runBlocking { ChatSessionHost.getInstance(project).createChatSession(ChatCreationContext(ChatOrigin.AIAssistantTool, ChatSessionStorage.SourceAction.CUSTOM_CHAT)) }
    val context = DataContext {
      when (it) {
        CommonDataKeys.PROJECT.name -> project
        // Keys are matched by data key name, so the session is returned under the name of
        // ChatSession.currentSession.
        ChatSession.currentSession.name -> chat
        else -> null
      }
    }
    // The displayed answer leaves out the `|>>{1}<<|` part of the served text, as the expected
    // list below shows.
    withMockResponse("Hi from |>>{1}<<|the mock") {
      action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "test", context))
      val end = System.currentTimeMillis() + 10_000
      // Polls every 20 ms for up to 10 seconds. The loop ends on a match or on timeout, and the
      // assertion below reports the state either way.
      while (chat.messages.map { it.displayText } != listOf("Mock Message", "Hi from the mock") && System.currentTimeMillis() < end) Thread.sleep(20)
    }
    assertEquals(listOf("Mock Message", "Hi from the mock"), chat.messages.map { it.displayText })
    // the served question is not kept
    assertTrue(project.service<MockMessageHandler.Manager>().userMessages.isEmpty())
  }
}
