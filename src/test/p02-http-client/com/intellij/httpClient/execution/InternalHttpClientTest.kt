/*
 * Tests the programmatic request API against a loopback `HttpServer` whose handlers record what
 * they receive. `startServer` creates a fresh server and its handlers before each test, and `stop`
 * shuts it and the coroutine scope down after. The `/echo` handler stores the method, raw query,
 * one header and the body into `received`, which the test then compares with what it built. The
 * `/old` handler only redirects to `/echo`, which lets one test compare a followed redirect with
 * an unfollowed one. The last test stops the server first, so the send fails and the thrown
 * exception can be checked.
 */
package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI

class InternalHttpClientTest {
  private lateinit var server: HttpServer
  /**
   * A `SupervisorJob` keeps one failed child from cancelling the others; `stop` cancels the whole
   * scope after each test.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  /**
   * Written by the server's handler thread and read by the test after `executeRequest` returns.
   */
  private val received = mutableMapOf<String, String>()

  /**
   * Computed on each read, so it needs `startServer` to have run first; before that the `lateinit`
   * server throws.
   */
  private val base: String get() = "http://localhost:${server.address.port}"

  @BeforeEach
  fun startServer() {
    // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
    server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/echo") { exchange ->
      received["method"] = exchange.requestMethod
      // A request with no query gives a null `rawQuery`, stored as an empty string.
      received["query"] = exchange.requestURI.rawQuery.orEmpty()
      received["header"] = exchange.requestHeaders.getFirst("X-Test").orEmpty()
      received["body"] = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
      val answer = "{\"ok\": true}".toByteArray()
      exchange.responseHeaders.add("Content-Type", "application/json")
      // Status 201 instead of 200 lets the redirect test tell that the final answer came from
      // `/echo`.
      exchange.sendResponseHeaders(201, answer.size.toLong())
      exchange.responseBody.use { it.write(answer) }
    }
    server.createContext("/old") { exchange ->
      exchange.responseHeaders.add("Location", "/echo")
      // A length of -1 sends the headers with no response body.
      exchange.sendResponseHeaders(302, -1)
      exchange.close()
    }
    server.start()
  }

  @AfterEach
  fun stop() {
    server.stop(0)
    scope.cancel()
  }

  // API for other parts: a request built in code is sent and its response read.
  @Test
  fun `request is sent and response read`() {
    val (request, response) = executeRequest(scope) {
      withMethod("POST")
      withUrl("$base/echo")
      withQueryParameters<RuntimeException> { it.addQueryParameter("name", "a b&c") }
      withHeader("X-Test", "yes")
      withHeader("Content-Type", "text/plain")
      withTextToSend("hello")
    }
    assertEquals("POST", received["method"])
    // The space is encoded as `+` and `&` as `%26`, so the value stays one parameter.
    assertEquals("name=a+b%26c", received["query"])
    assertEquals("yes", received["header"])
    assertEquals("hello", received["body"])
    assertEquals(201, response.statusLine.statusCode)
    assertEquals("application/json", response.contentType.mimeType)
    assertEquals("{\"ok\": true}", (response.body as CommonClientResponseBody.Text).content)
    // Checks the headers recorded as actually sent, not only those the server saw.
    assertTrue(request.actualSentHeaders.any { it.key == "X-Test" && it.value == "yes" })
  }

  @Test
  fun `redirects are followed and recorded unless turned off`() {
    val (_, followed) = executeRequest(scope) { withUrl("$base/old") }
    assertEquals(201, followed.statusLine.statusCode)
    // A followed redirect is recorded in the response under `RedirectionPath` as the list of URIs
    // it went to.
    assertEquals(listOf(URI("$base/echo")), followed.get(HttpClientResponseProperty.RedirectionPath))

    val (_, notFollowed) = executeRequest(scope) {
      withUrl("$base/old")
      // With `false` as the first config argument the 302 is returned as it is rather than
      // followed.
      withConfig(HttpRequestConfig(false, true, true))
    }
    assertEquals(302, notFollowed.statusLine.statusCode)
  }

  @Test
  fun `failure names the request`() {
    val port = server.address.port
    // With the server stopped the connection fails, and the thrown exception must still carry the
    // request's URL.
    server.stop(0)
    val error = assertThrows<InternalHttpRequestExecutionException> {
      executeRequest(scope) { withUrl("http://localhost:$port/echo") }
    }
    assertEquals("http://localhost:$port/echo", error.request.url)
  }
}
