/*
 * Drives a chat session created through ChatSessionHost directly, with no UI. In one case sending
 * is refused with AIAssistantForbiddenException, yet the session still records the exchange and
 * returns to Ready. In the other, withMockResponse supplies the answer that send returns.
 */
package com.intellij.ml.llm.core.chat.session

import com.intellij.ml.llm.core.AIAssistantForbiddenException
import com.intellij.ml.llm.core.chat.messages.ChatMessageAuthor
import com.intellij.ml.llm.core.chat.messages.ErrorState
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class ChatSessionTest {
  /**
   * Both tests create the same kind of chat: a custom chat started from the AI Assistant tool.
   */
  private val creationContext = ChatCreationContext(ChatOrigin.AIAssistantTool, ChatSessionStorage.SourceAction.CUSTOM_CHAT)

  @Test
  fun `a chat message is refused behind the licence check and the answer shows why`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val chat = runBlocking { ChatSessionHost.getInstance(project).createChatSession(creationContext) }
    // send throws here, but the next assertion expects both the user message and an assistant
    // message, so the exchange is recorded before the exception reaches the caller.
    assertThrows<AIAssistantForbiddenException> { runBlocking { chat.send(project, "Hello", SimpleChat) } }
    assertEquals(listOf(ChatMessageAuthor.User, ChatMessageAuthor.Assistant), chat.messages.map { it.author })
    // If the last message's state is not an ErrorState, the cast throws and the test fails.
    val state = chat.messages.last().state as ErrorState
    assertTrue(state.error is AIAssistantForbiddenException)
    // After the refusal the session is Ready again rather than stuck mid-send.
    assertEquals(ChatSessionState.Ready, chat.state)
  }

  @Test
  fun `with the mock flag on the chat is answered from the scratch file`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    withMockResponse("Hi, |>>{1}<<|how can I help?") {
      val chat = runBlocking { ChatSessionHost.getInstance(project).createChatSession(creationContext) }
      // send returns the answer text, which is the mock text with the "|>>{1}<<|" part absent; the
      // session then holds the question and that answer.
      assertEquals("Hi, how can I help?", runBlocking { chat.send(project, "Hello", SimpleChat) })
      assertEquals(listOf("Hello", "Hi, how can I help?"), chat.messages.map { it.displayText })
    }
  }
}
