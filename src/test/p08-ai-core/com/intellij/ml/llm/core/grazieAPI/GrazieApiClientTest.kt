/*
 * Checks the chat entry point of the Grazie client in three setups. On a freshly launched host
 * with no licence, the real client refuses. With the mock flag turned on through withMockResponse,
 * the client streams chunks read from response.md. A GrazieChatRequest driven by a consumer that
 * finishes on its first chunk stops after that chunk. Each test launches the host on its own
 * temporary folder and takes the project from it before touching the client.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import ai.grazie.model.llm.prompt.LLMPromptID
import com.intellij.ml.llm.core.AIAssistantForbiddenException
import com.intellij.ml.llm.core.AIAssistantKillSwitch
import com.intellij.ml.llm.core.models.grazie.GrazieChatRequest
import com.intellij.ml.llm.core.models.requestResponse.LLMResponseChoice
import com.intellij.ml.llm.core.models.requestResponse.LLMStreamingRequestConsumer
import host.Launcher
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class GrazieApiClientTest {
  private val chat = LLMChat(listOf(LLMChatUserMessage("Explain this code")))

  @Test
  fun `a chat request is refused behind the licence check with the message the user sees`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Without the mock flag the property gives the real implementation, so the refusal below comes
    // from that client and not from the mock.
    assertTrue(GrazieApiClient.client is GrazieApiClientImpl)
    // The refusal is thrown rather than returned as null, so assertThrows placed around
    // runBlocking catches it from inside the coroutine.
    val error = assertThrows<AIAssistantForbiddenException> {
      runBlocking { GrazieApiClient.client.sendGrazieChatRequest(project, LLMPromptID("chat"), chat) }
    }
    // The level names the licence check as the switch that blocks the request, and the descriptor
    // carries the text shown to the user.
    assertEquals(AIAssistantKillSwitch.Level.IdeLicenseNotInitialized, error.level)
    assertEquals("AI features are turned off on this machine.", error.getErrorDescriptor()!!.text)
  }

  @Test
  fun `with the mock flag on a chat is answered from the scratch file response md`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Each |>>{1}<<| marker in the response ends one chunk, so this text yields the two chunks
    // asserted below.
    withMockResponse("Hello, |>>{1}<<|world") {
      val client = GrazieApiClient.client
      // The property is read inside withMockResponse, after the flag is on, and here it gives the
      // mock.
      assertTrue(client is GrazieApiClientMock)
      // The mock returns a flow, and toList collects every chunk before the assertion runs.
      val chunks = runBlocking { client.sendGrazieChatRequest(project, LLMPromptID("chat"), chat)!!.toList() }
      assertEquals(listOf("Hello, ", "world"), chunks.map { it.content })
    }
  }

  @Test
  fun `a streamed reply stops once its consumer finishes`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val received = mutableListOf<String>()
    // On the first choice, run records its text, calls finish(false) and returns true; no later
    // choice is expected to reach it.
    val consumer = object : LLMStreamingRequestConsumer() {
      override fun run(choice: LLMResponseChoice): Boolean {
        received += choice.text
        finish(false)
        return true
      }
    }
    withMockResponse("one|>>{1}<<|two|>>{1}<<|three") {
      // launch inside runBlocking gives the request a coroutine scope, and runBlocking returns
      // only after the launched send has ended, so received is complete before the assertion.
      runBlocking { launch { GrazieChatRequest(project, LLMPromptID("chat"), consumer, this, chat).send() } }
    }
    // Only the first of the three chunks arrives, because the consumer finished after it.
    assertEquals(listOf("one"), received)
  }
}
