/*
 * Runs `.http` file text end to end against a loopback server, the same way the run controller
 * does. `run` parses the text and builds a substitutor from an environment and the project's
 * global context. It runs the pre-request script, executes the request through `RunContext`,
 * rethrows any error and then runs the response handler. The handler's printed text goes into
 * `output`. Tests check the server's echoed answers, the globals that scripts set, and what got
 * printed. Globals live in the shared project context, so `stop` clears them after every test.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.RestClientResponseListener
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.executor.util.unwrap
import com.intellij.httpClient.executor.util.unwrapError
import com.intellij.httpClient.http.request.HttpRequestTestFiles
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.psi.SmartPointerManager
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.apache.http.cookie.Cookie
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URISyntaxException

class HttpRequestRunTest {
  /**
   * One project shared by all tests, so state kept in it carries over unless cleared.
   */
  private val project = HttpRequestTestFiles.project
  private val global = HttpRequestGlobalContext.getInstance(project).global
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  /**
   * Collects everything the scripts print; tests search it for assertion messages.
   */
  private val output = StringBuilder()
  private lateinit var server: HttpServer

  private val printer = object : HttpClientOutputPrinter {
    override fun printStart(name: String) {}
    // Only the text is kept; its type, and the start and end markers, are dropped.
    override fun print(text: String, type: HttpClientOutputPrinter.TextType) { output.append(text) }
    override fun printEnd(name: String, duration: Long) {}
  }

  @BeforeEach
  fun startServer() {
    server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/login") { exchange ->
      val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
      // The token is `t-` plus the `X-User` header, and `sent` echoes the request body, or `null`
      // when there is none, so a test can see both the substituted header and the body.
      val answer = "{\"token\": \"t-${exchange.requestHeaders.getFirst("X-User")}\", \"sent\": ${body.ifEmpty { "null" }}}".toByteArray()
      exchange.responseHeaders.add("Content-Type", "application/json")
      exchange.sendResponseHeaders(200, answer.size.toLong())
      exchange.responseBody.use { it.write(answer) }
    }
    server.createContext("/items") { exchange ->
      val answer = "[\"${exchange.requestHeaders.getFirst("Authorization")}\"]".toByteArray()
      exchange.sendResponseHeaders(200, answer.size.toLong())
      exchange.responseBody.use { it.write(answer) }
    }
    server.start()
  }

  @AfterEach
  fun stop() {
    server.stop(0)
    scope.cancel()
    // Globals persist in the shared project context, so they are cleared to keep one test's token
    // from reaching the next.
    global.clearAll()
  }

  /** Runs request [index] of [text] as the run controller does: pre-request script, send, response handler. */
  private fun run(text: String, variables: Map<String, String> = emptyMap(), index: Int = 0): CommonClientResponse {
    // `index` selects the request block; blocks are separated by `###` in the text.
    val request = HttpRequestTestFiles.parse(text).requestBlocks[index].request!!
    val substitutor = HttpRequestVariableSubstitutorImpl.create(project, HttpRequestEnvironment.create("test", variables),
                                                                HttpRequestGlobalContext.getInstance(project))
    val info = HttpRunRequestInfo.create(request, SmartPointerManager.createPointer(request), substitutor)
    val listener = object : RestClientResponseListener {
      override suspend fun processResponse(request: CommonClientRequest, response: CommonClientResponse) {}
      override fun onErrorResponse(throwable: Throwable?) {}
      override fun onErrorResponse(response: String) {}
      override fun onSetCookies(cookies: Collection<Cookie>) {}
    }
    val result = runBlocking {
      // The pre-request script must run before the `RunContext` executes the request, so the
      // variables it sets are there when placeholders are filled in.
      info.preRequestHandler?.handle(printer, info)
      RunContext(project, info, emptyArray(), listener, null, null, scope)
        .tryExecuteRequest(RequestContext(info.requestMethod, false, info.requestScheme))
    }
    // An execution error is thrown as it is, so tests can assert on its type.
    result.unwrapError()?.let { throw it }
    val response = result.unwrap()!!.response
    // The same printer is passed for both output streams; the handler runs only after the response
    // has been read.
    info.responseHandler?.handle(project, response, printer, printer, false, EmptyProgressIndicator())
    return response
  }

  // A request written in a .http file is sent to the server and its response read; the
  // response handler script runs on it.
  @Test
  fun `request from a http file is run and its handler sets a global`() {
    val response = run("""
      POST http://localhost:{{port}}/login
      X-User: ann
      Content-Type: application/json

      {"n": 1}

      > {%
        client.global.set("token", response.body.token);
        client.test("status", function () { client.assert(response.status === 200, "status"); });
      %}
    """.trimIndent(), mapOf("port" to server.address.port.toString()))

    assertEquals(200, (response as RestClientResponse).statusLine.statusCode)
    assertEquals("{\"token\": \"t-ann\", \"sent\": {\"n\": 1}}", (response.body as CommonClientResponseBody.Text).content)
    // The handler stored the token from the JSON body into the global context.
    assertEquals("t-ann", global.get("token"))
  }

  @Test
  fun `pre-request variables reach the request and failed handler tests are reported`() {
    run("""
      < {% request.variables.set("user", "bob"); %}
      GET http://localhost:{{port}}/login
      X-User: {{user}}

      > {%
        client.global.set("token", response.body.token);
        client.test("token is ann's", function () { client.assert(response.body.token === "t-ann", "wrong token"); });
      %}
    """.trimIndent(), mapOf("port" to server.address.port.toString()))

    // The pre-request script set `user` to `bob`, so the server answered `t-bob`; the handler's
    // assertion expected `t-ann`.
    assertEquals("t-bob", global.get("token"))
    // A failed `client.test` assertion does not throw; its message is printed instead.
    assertTrue(output.contains("wrong token"), output.toString())
  }

  // The pre-request API its definition files declare: hashes as hex and Base64, HMAC with a
  // text secret, and environment values.
  @Test
  fun `a pre-request script signs with crypto and reads the environment`() {
    val response = run("""
      < {%
        const hash = crypto.sha256().updateWithText("abc").digest();
        const mac = crypto.hmac.sha256().withTextSecret("k").updateWithText("abc").digest().toHex();
        request.variables.set("user", [hash.toHex(), hash.toBase64(), mac, request.environment.get("port")].join(","));
      %}
      GET http://localhost:{{port}}/login
      X-User: {{user}}
    """.trimIndent(), mapOf("port" to server.address.port.toString()))

    // The three script outputs and the port are joined with commas into `X-User`, and the server
    // echoes them back inside the token; `sent` is `null` because the GET has no body.
    assertEquals("{\"token\": \"t-ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad,ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=," +
                 "342e519ce0ad6c03a36b98eeb3f1d130db4813b9df4d1160eda488d712dc78ee,${server.address.port}\", \"sent\": null}",
                 (response.body as CommonClientResponseBody.Text).content)
  }

  @Test
  fun `a handler script that does not compile fails the run`() {
    // A handler with a syntax error makes the run throw `ExecutionException`.
    assertThrows<ExecutionException> {
      run("""
        GET http://localhost:{{port}}/login

        > {% client.global.set("token", ; %}
      """.trimIndent(), mapOf("port" to server.address.port.toString()))
    }
    // No part of the broken script ran, so no global was set, though some output was still
    // printed.
    assertNull(global.get("token"))
    assertTrue(output.isNotEmpty())
  }

  @Test
  fun `the first request's handler stores a variable that the second request of the file uses`() {
    val text = """
      POST http://localhost:{{port}}/login
      X-User: ann

      > {%
        client.test("logged in", function () { client.assert(response.status === 200, "status"); });
        client.global.set("token", response.body.token);
      %}

      ###
      GET http://localhost:{{port}}/items
      Authorization: Bearer {{token}}
    """.trimIndent()
    val variables = mapOf("port" to server.address.port.toString())
    // Block 0 must run first: its handler stores `token`, which block 1 then substitutes into
    // `{{token}}`.
    run(text, variables, 0)
    val second = run(text, variables, 1)

    assertEquals("[\"Bearer t-ann\"]", (second.body as CommonClientResponseBody.Text).content)
    // `status` is only the failure message of the `logged in` assertion, so its absence shows that
    // the assertion passed.
    assertTrue(!output.contains("status"), output.toString())
  }

  @Test
  fun `a request whose host is missing is reported as an error and not sent`() {
    // the host stays as written, and the URL fails to parse where it stands
    val error = assertThrows<IllegalArgumentException> { run("GET http://{{host}}/items") }
    assertEquals(7, generateSequence<Throwable>(error) { it.cause }.filterIsInstance<URISyntaxException>().first().index)
  }
}
