/*
 * Tests FunctionCall.execute in a launched project. One test uses an endpoint that suspends until
 * cancelled, to check the timeout, the error result and the message sent to the model. The other
 * runs the registered read_file endpoint on a 200-line file while the registry's token limit is
 * lowered to 20. It checks that the TrimmedResult keeps whole lines under a notice, then restores
 * the limit in a finally block.
 */
package com.intellij.ml.llm.core.chat.messages.impl

import ai.grazie.model.llm.chat.function.LLMFunction
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpointProvider
import com.intellij.ml.llm.smartChat.endpoints.search.parametersFromJson
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import host.Launcher
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class FunctionCallTest {
  /** A tool that never answers. */
  private class HangingEndpoint : SmartChatEndpoint {
    /**
     * Its parameter schema is an empty object, so the call needs no arguments.
     */
    override val llmFunction = LLMFunction("hang", "Never answers", parametersFromJson("""{"type": "object", "properties": {}, "required": []}"""))
    /**
     * awaitCancellation suspends until the coroutine is cancelled, so only the timeout can end
     * this call.
     */
    override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult = awaitCancellation()
    override fun getPresentationString() = "Hanging"
    /**
     * The endpoint is reported as always available, so availability never prevents the call.
     */
    override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction) = true
  }

  @Test
  fun `a tool call that takes longer than 30 seconds is cancelled and the model is told it took too long`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val call = FunctionCall(HangingEndpoint(), "{}")
    val started = System.currentTimeMillis()
    // This blocks for at least FUNCTION_CALL_TIMEOUT, which the assertion below measures with
    // wall-clock milliseconds.
    runBlocking { call.execute(project) }
    assertTrue(System.currentTimeMillis() - started >= FUNCTION_CALL_TIMEOUT)
    // The cast fails the test if the result is anything other than an Error, whose cause must be
    // FunctionCallTimeout.
    assertTrue((call.result as FunctionCallResult.Error).error is FunctionCallTimeout)
    assertEquals("Failure: Function call took suspiciously long time", call.llmChatFunctionMessage.content)
  }

  @Test
  fun `a tool's answer over the registry's token limit is cut to whole lines under a notice`(@TempDir folder: Path) {
    val lines = Files.writeString(folder.resolve("lines.txt"), (1..200).joinToString("") { "line $it\n" })
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val readFile = SmartChatEndpointProvider.getChatEndpoints().single { it.llmFunction.name == "read_file" }
    // Backslashes become forward slashes, so a Windows path stays a valid JSON string.
    val call = FunctionCall(readFile, """{"pathToFile": "${lines.toString().replace("\\", "/")}"}""")
    val limit = Registry.get("llm.smartChat.function.response.token.limit")
    // Registry values are shared across the run, so the limit is set back to 1000 in finally, even
    // if execute throws.
    limit.setValue(20)
    try {
      runBlocking { call.execute(project) }
    }
    finally {
      limit.setValue(1000)
    }
    val response = (call.result as FunctionCallResult.TrimmedResult).response
    assertTrue(response.startsWith("Function call result is too big and it was truncated. \ncontents:\n\nline 1\nline 2\n"), response)
    // The kept text ends on a newline, so no line is cut partway.
    assertTrue(response.endsWith("\n"))
    // The tail of the file is dropped.
    assertFalse(response.contains("line 200"))
  }
}
