/*
 * Tests WEBSOCKET requests of `.http` files, both run directly and through a run configuration.
 * `runStreaming`, shared with the GraphQL test, writes the text to a file and opens the folder as
 * a project through `Launcher`. It finds the file's single request, executes it as the run
 * controller does, and collects the streamed messages up to the close. The second test instead
 * creates a configuration of the registered HTTP request type, executes it, and waits for its
 * process handler to finish while collecting the printed text.
 */
package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.RestClientResponseListener
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.Message
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.execution.impl.tryExecuteRequest
import com.intellij.httpClient.executor.util.unwrap
import com.intellij.httpClient.executor.util.unwrapError
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPointerManager
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.httpClient.http.request.run.RunHttpRequestProfileState
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Key
import host.Launcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.apache.http.cookie.Cookie
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class WebSocketClientRequestTest {
  companion object {
    /**
     * Runs the only request of [text], written to a .http file of a project the launcher opens, as
     * the run controller does, with [variables]; returns the response and the messages streamed up
     * to the connection's end.
     */
    fun runStreaming(folder: Path, text: String, variables: Map<String, String>): Pair<CommonClientResponse, List<Message>> {
      // A separate scope for each call, cancelled in `finally` even when execution throws.
      val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
      try {
        // Always named `ws.http` in the given folder, so each call needs its own folder.
        val file = Files.writeString(folder.resolve("ws.http"), text)
        val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
        val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(file)!!) as HttpRequestPsiFile
        // `single()` throws unless the text holds exactly one request block.
        val request = psiFile.requestBlocks.single().request!!
        val substitutor = HttpRequestVariableSubstitutorImpl.create(project, HttpRequestEnvironment.create("test", variables),
                                                                    HttpRequestGlobalContext.getInstance(project))
        val info = HttpRunRequestInfo.create(request, SmartPointerManager.createPointer(request), substitutor)
        val listener = object : RestClientResponseListener {
          override suspend fun processResponse(request: CommonClientRequest, response: CommonClientResponse) {}
          override fun onErrorResponse(throwable: Throwable?) {}
          override fun onErrorResponse(response: String) {}
          override fun onSetCookies(cookies: Collection<Cookie>) {}
        }
        return runBlocking {
          val result = RunContext(project, info, emptyArray(), listener, null, null, scope)
            .tryExecuteRequest(RequestContext(info.requestMethod, false, info.requestScheme))
          // Execution errors are rethrown as they are, for callers to see.
          result.unwrapError()?.let { throw it }
          val response = result.unwrap()!!.response
          val body = response.body
          // A body that is not a stream yields no messages; a stream is collected up to and
          // including the first `ConnectionClosed`, because `transformWhile` emits each item
          // before it checks it.
          response to if (body !is TextStream) emptyList()
          else withTimeout(10_000) { body.content.transformWhile { emit(it); it !is Message.ConnectionClosed }.toList() }
        }
      }
      finally {
        scope.cancel()
      }
    }
  }

  // A WEBSOCKET request of a .http file opens the connection with its headers, sends its
  // messages (the second only after a server message), and the server's messages and the normal
  // close come back on the response stream.
  @Test
  fun `websocket request sends its messages and streams the answers`(@TempDir folder: Path) {
    // The server answers each message with `echo` plus its text.
    WebSocketTestServer(closeAfter = 2) { listOf("echo $it") }.use { server ->
      val (response, messages) = runStreaming(folder, """
        WEBSOCKET ws://localhost:{{port}}/echo
        X-User: ann

        first
        === wait-for-server
        second {{name}}
      """.trimIndent(), mapOf("port" to server.port.toString(), "name" to "bob"))

      assertTrue(response.presentationHeader.startsWith("HTTP/1.1 101 Switching Protocols"), response.presentationHeader)
      assertTrue("X-User: ann" in server.handshake, server.handshake.toString())
      // The server got both messages in order, the second with `{{name}}` replaced by `bob`.
      assertEquals(listOf("first", "second bob"), server.received)
      assertEquals(listOf("echo first", "echo second bob"), messages.filterIsInstance<Message.Content>().map { it.value })
      // The stream ends with the normal close.
      assertEquals(Message.ConnectionClosed.End, messages.last())
    }
  }

  // Run from a run configuration of the registered type, the handshake and the messages
  // are printed to the run's output.
  @Test
  fun `websocket request run from its run configuration prints the messages`(@TempDir folder: Path) {
    WebSocketTestServer(closeAfter = 1) { listOf("echo $it") }.use { server ->
      val file = Files.writeString(folder.resolve("ws.http"), "WEBSOCKET ws://localhost:${server.port}/echo\n\nhello\n")
      val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
      // Finds the registered HTTP request configuration type through its extension point; exactly
      // one must be registered.
      val type = ExtensionPointName<ConfigurationType>("com.intellij.configurationType").extensionList
        .filterIsInstance<HttpRequestRunConfigurationType>().single()
      val configuration = (type.configurationFactories.single() as HttpRequestRunConfigurationType.Factory).createTemplateConfiguration(project)
      configuration.settings.filePath = file.toString()
      // Runs with no environment, since the file has no placeholders.
      configuration.settings.setNoEnvironment()
      val processHandler = (configuration.getState(DefaultRunExecutor.getRunExecutorInstance()) as RunHttpRequestProfileState).execute().processHandler
      val output = StringBuffer()
      val finished = CountDownLatch(1)
      // Added before `startNotify`, so no output or termination event is missed.
      processHandler.addProcessListener(object : ProcessListener {
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) { output.append(event.text) }
        // Termination releases the latch that the test waits on.
        override fun processTerminated(event: ProcessEvent) = finished.countDown()
      })
      processHandler.startNotify()

      // Waits at most 20 seconds for the process to end, showing the output if it does not.
      assertTrue(finished.await(20, TimeUnit.SECONDS), output.toString())
      assertTrue("101 Switching Protocols" in output && "echo hello" in output, output.toString())
    }
  }
}
