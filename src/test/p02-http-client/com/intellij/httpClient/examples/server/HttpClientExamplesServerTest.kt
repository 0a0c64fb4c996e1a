/*
 * Tests the examples demo server, which answers GraphQL and WebSocket requests at an address the
 * built-in server provides. The init block starts that server on a free port and records the
 * address, and every test then talks to it over real HTTP or WebSocket connections. The server
 * serves a direct request only after scheduleRequest. That is why each direct post or connection
 * in these tests is preceded by one scheduleRequest call, and an unscheduled post is expected to
 * get 404. The first test instead runs a .http request through the HTTP client's execution
 * controller and console, then queries directly for the comment that request stored. Other tests
 * check the JSON error replies for malformed input and for fields outside the scheme. They also
 * show that a refused mutation stores nothing. The WebSocket tests collect incoming text frames in
 * a queue. They check error replies, escaping of line breaks, and repeated echoes.
 */
package com.intellij.httpClient.examples.server

import com.intellij.execution.console.ConsoleViewWrapperBase
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties
import com.intellij.httpClient.http.request.HttpRequestTestFiles
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType
import com.intellij.httpClient.http.request.run.console.HttpSingleResponseConsole
import com.intellij.httpClient.http.request.run.controller.HttpClientExecutionController
import com.intellij.psi.SmartPointerManager
import org.jetbrains.ide.BuiltInServerManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.WebSocket
import java.util.concurrent.CompletionStage
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The examples server, registered as a request handler of the built-in server (started here as the host starts it, on a
 * free port of this machine).
 */
class HttpClientExamplesServerTest {
  /**
   * The shared test project, used to build the substitutor, the run configuration and the console.
   */
  private val project = HttpRequestTestFiles.project
  private val address: String

  /**
   * Port 0 lets the built-in server choose a free port. The property is set before the server is
   * started, and the examples address is read only after waitForStart returns.
   */
  init {
    System.setProperty("rpc.port", "0")
    BuiltInServerManager.getInstance().waitForStart()
    address = HttpClientExampleServerManager.exampleServerAddress
  }

  /**
   * Every call builds a new HttpClient and sends the body as a plain string. It does no
   * scheduling, so callers call scheduleRequest themselves.
   */
  private fun post(path: String, body: String): HttpResponse<String> = HttpClient.newHttpClient().send(
    HttpRequest.newBuilder(URI("http://$address$path")).POST(HttpRequest.BodyPublishers.ofString(body)).build(),
    HttpResponse.BodyHandlers.ofString())

  // A request to {{$exampleServer}} run through the execution controller reaches the
  // GraphQL example endpoint; the comment it posts is found by a later query.
  @Test
  fun `a request to the example server posts a comment that a query finds`() {
    val mutation = """{"query": "mutation { newComment(userName: \"ann\", text: \"hello there\") { text by } }"}"""
    val request = HttpRequestTestFiles.parse("POST http://{{\$exampleServer}}/graphql\nContent-Type: application/json\n\n$mutation\n")
      .requestBlocks[0].request!!
    // Builds the substitutor from an environment named "test" with no variables, together with the
    // project's global context.
    val substitutor = HttpRequestVariableSubstitutorImpl.create(project, HttpRequestEnvironment.create("test", emptyMap()),
                                                                HttpRequestGlobalContext.getInstance(project))
    val info = HttpRunRequestInfo.create(request, SmartPointerManager.createPointer(request), substitutor)
    val configuration = HttpRequestRunConfiguration(project, HttpRequestRunConfigurationType.getInstance().configurationFactories[0], "test")
    val processHandler = HttpClientRequestProcessHandler(false)
    val console = HttpSingleResponseConsole(
      project, SMTRunnerConsoleProperties(project, configuration, "HTTP Client", DefaultRunExecutor.getRunExecutorInstance()),
      processHandler, false, info)
    val finished = CountDownLatch(1)
    // The finish callback releases the latch, and the test waits on it below. execute is called
    // before startNotify on the process handler.
    HttpClientExecutionController.create(project, info, processHandler, console, { finished.countDown() }, false,
                                         configuration.settings, false).execute()
    processHandler.startNotify()

    // The run gets at most 20 seconds to finish, and a timeout fails the test.
    assertTrue(finished.await(20, TimeUnit.SECONDS))
    // The console wraps a ConsoleViewImpl. Flushing moves buffered output into the editor
    // document, so the text can be checked.
    val view = (console.console as ConsoleViewWrapperBase).delegate as ConsoleViewImpl
    view.flushDeferredText()
    assertTrue(view.editor.document.text.contains("Response code: 200 (OK)"), view.editor.document.text)

    // This schedules the single direct query below.
    HttpClientExampleServerManager.getInstance().scheduleRequest()
    // ${'$'}t produces a literal $t in the raw string, bound to "there" through variables. It
    // matches the stored "hello there" by that part of its text.
    val query = post("/graphql", """{"query": "query { getCommentsWith(text: ${'$'}t) { by text } }", "variables": {"t": "there"}}""")
    assertEquals("""{"data":{"getCommentsWith":[{"by":"ann","text":"hello there"}]}}""", query.body())
  }

  @Test
  fun `a request the run did not schedule is not served`() {
    // Nothing was scheduled, so the server refuses the request with 404 even though the query is
    // well formed.
    assertEquals(404, post("/graphql", """{"query": "query { getCommentsWith(text: \"x\") { text } }"}""").statusCode())
  }

  @Test
  fun `malformed JSON and a query outside the scheme are answered with errors`() {
    // One scheduled request for each of the two posts below.
    HttpClientExampleServerManager.getInstance().scheduleRequest()
    HttpClientExampleServerManager.getInstance().scheduleRequest()
    val malformed = post("/graphql", "{query")
    val unknown = post("/graphql", """{"query": "query { getPosts { text } }"}""")

    // Both failures answer 400 with a small JSON error object, one for unparsable JSON and one for
    // a query the server cannot handle.
    assertEquals(400 to """{"error": "malformed JSON"}""", malformed.statusCode() to malformed.body())
    assertEquals(400 to """{"error": "malformed GraphQL request"}""", unknown.statusCode() to unknown.body())
  }

  // A mutation refused for its selection leaves the posted comments as they were.
  @Test
  fun `a mutation selecting a field outside the scheme stores no comment`() {
    // One scheduled request each for the refused mutation and the query that follows it.
    repeat(2) { HttpClientExampleServerManager.getInstance().scheduleRequest() }
    val refused = post("/graphql", """{"query": "mutation { newComment(userName: \"bob\", text: \"never kept\") { text likes } }"}""")
    val query = post("/graphql", """{"query": "query { getCommentsWith(text: \"never kept\") { text } }"}""")

    assertEquals(400, refused.statusCode())
    // The empty result shows the refused mutation stored no comment.
    assertEquals("""{"data":{"getCommentsWith":[]}}""", query.body())
  }

  /**
   * Schedules one request for the connection, then waits up to 10 seconds for the WebSocket to
   * open. Each incoming text frame is added to the queue.
   */
  private fun connect(path: String, messages: LinkedBlockingQueue<String>): WebSocket {
    HttpClientExampleServerManager.getInstance().scheduleRequest()
    return HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI("ws://$address$path"), object : WebSocket.Listener {
      override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
        messages += data.toString()
        // The Java WebSocket API delivers a further message only after request is called, so this
        // keeps frames coming.
        webSocket.request(1)
        // Returning null tells the WebSocket the frame's data may be reclaimed immediately.
        return null
      }
    }).get(10, TimeUnit.SECONDS)
  }

  // The GraphQL WebSocket endpoint answers a subscribe message that carries no query with an error.
  @Test
  fun `a subscribe message without a payload is answered with an error`() {
    val messages = LinkedBlockingQueue<String>()
    val socket = connect("/graphql-ws", messages)
    socket.sendText("""{"id": "1", "type": "subscribe"}""", true)

    // poll returns null if nothing arrives within 10 seconds, which fails the comparison.
    assertEquals("""{"type":"error","id":"1","payload":[{"error":"malformed GraphQL request"}]}""", messages.poll(10, TimeUnit.SECONDS))
    socket.abort()
  }

  // A message with a line break comes back as valid JSON.
  @Test
  fun `the WebSocket endpoint repeats a line break as an escape`() {
    val messages = LinkedBlockingQueue<String>()
    val socket = connect("/ws", messages)
    // In the raw string, \n is a backslash and an n, which is the JSON escape. The echo must send
    // it back still escaped.
    socket.sendText("""{"message": "two\nlines"}""", true)

    assertEquals("""{"message": "two\nlines"}""", messages.poll(10, TimeUnit.SECONDS))
    socket.abort()
  }

  // The WebSocket repeat endpoint sends a message back as often as asked.
  @Test
  fun `the WebSocket endpoint repeats a message`() {
    // Schedules the request that opens this socket.
    HttpClientExampleServerManager.getInstance().scheduleRequest()
    val messages = LinkedBlockingQueue<String>()
    val socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI("ws://$address/ws"), object : WebSocket.Listener {
      override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
        messages += data.toString()
        webSocket.request(1)
        return null
      }
    }).get(10, TimeUnit.SECONDS)

    // Waiting for this send to complete keeps it ahead of the "not json" frame. A repeat of 2 is
    // expected to produce two echoes carrying only the message field.
    socket.sendText("""{"message": "say \"hi\"", "repeat": 2}""", true).get(10, TimeUnit.SECONDS)
    socket.sendText("not json", true)

    // List(3) polls three times in order, so the two echoes must arrive before the error reply.
    assertEquals(listOf("""{"message": "say \"hi\""}""", """{"message": "say \"hi\""}""", """{"error": "malformed JSON"}"""),
                 List(3) { messages.poll(10, TimeUnit.SECONDS) })
  }
}
