/*
 * Runs .http requests against an HttpServer on the loopback interface, with environments read from
 * env files written into a temporary project folder. The /items handler echoes the X-User and
 * Authorization headers, so each test reads the substituted variables and the bearer token
 * straight from the response text. The /token, /authorize and /callback handlers play an OAuth2
 * token endpoint, authorization page and redirect target. tokenAnswers queues token responses in
 * order and tokenRequests records what each accepted token call sent. Auth tests call
 * prepareAuthForRequest first and then run the request, which resolves the token.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.httpClient.execution.RestClientResponseListener
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.execution.impl.tryExecuteRequest
import com.intellij.httpClient.executor.util.unwrap
import com.intellij.httpClient.executor.util.unwrapError
import com.intellij.httpClient.http.request.HttpRequestTestFiles
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.authentication.prepareAuthForRequest
import com.intellij.httpClient.http.request.codeInsight.HttpClientForceCreateTokenIntention
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.SmartPointerManager
import com.sun.net.httpserver.HttpServer
import host.HostProject
import host.PlainEditor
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
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.Base64

/**
 * Requests of a .http file run with an environment read from the environment files beside it, as
 * a run configuration creates it by name.
 */
class HttpRequestEnvironmentRunTest {
  /**
   * JUnit Jupiter makes a new instance for each test method by default, so each test gets its own
   * folder, project, scope and queues.
   */
  private val dir: Path = Files.createTempDirectory("http-client-env")
  private val project = HostProject(dir)
  /**
   * SupervisorJob keeps one failed child from cancelling its siblings; the scope is handed to
   * every RunContext and cancelled in stop.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  /**
   * Each accepted /token call adds its Authorization header and form body joined by a space; calls
   * without an Authorization header are not recorded.
   */
  private val tokenRequests = mutableListOf<String>()
  /**
   * Answers are taken from the front, one per accepted /token call, so a test that expects two
   * calls appends a second answer or replaces the first.
   */
  private val tokenAnswers = ArrayDeque(listOf(200 to """{"access_token": "tok-1", "expires_in": 3600}"""))
  private lateinit var server: HttpServer

  @BeforeEach
  fun startServer() {
    // Port 0 lets the system pick a free port, which tests read back through server.address.port
    // when they write the environment files.
    server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    // Joins both headers with a space, and a missing header prints as null, which is why expected
    // answers look like "null Bearer tok-1".
    server.createContext("/items") { exchange ->
      val answer = "${exchange.requestHeaders.getFirst("X-User")} ${exchange.requestHeaders.getFirst("Authorization")}".toByteArray()
      exchange.sendResponseHeaders(200, answer.size.toLong())
      exchange.responseBody.use { it.write(answer) }
    }
    server.createContext("/token") { exchange ->
      val authorization = exchange.requestHeaders.getFirst("Authorization")
      val requestBody = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
      // Client credentials in a Basic header are asked for with a challenge, as token endpoints do.
      val (status, body) = if (authorization == null) 401 to """{"error": "invalid_client"}""" else tokenAnswers.removeFirst().also { tokenRequests += "$authorization $requestBody" }
      // The challenge goes out only with the 401, and that call takes no queued answer, so the
      // client's retry with a Basic header takes the first one and is logged.
      if (authorization == null) exchange.responseHeaders.add("WWW-Authenticate", "Basic realm=\"token\"")
      exchange.responseHeaders.add("Content-Type", "application/json")
      exchange.sendResponseHeaders(status, body.length.toLong())
      exchange.responseBody.use { it.write(body.toByteArray()) }
    }
    // The authorization page sends the browser straight back to the callback, with a code or,
    // for the client "denied", with an error.
    server.createContext("/authorize") { exchange ->
      val query = exchange.requestURI.query
      // Takes the redirect_uri value after its first "=", and first() throws if the query has no
      // such parameter.
      val redirect = query.split("&").first { it.startsWith("redirect_uri=") }.substringAfter("=")
      // Example: with client_id=app the browser is sent to the decoded callback plus
      // ?code=c-1&state=st; with client_id=denied it gets ?error=access_denied instead.
      val answer = if ("client_id=denied" in query) "error=access_denied" else "code=c-1&state=st"
      exchange.responseHeaders.add("Location", java.net.URLDecoder.decode(redirect, Charsets.UTF_8) + "?" + answer)
      // A length of -1 tells com.sun.net.httpserver that the response has no body.
      exchange.sendResponseHeaders(302, -1)
      exchange.close()
    }
    server.createContext("/callback") { exchange ->
      exchange.sendResponseHeaders(200, -1)
      exchange.close()
    }
    server.start()
  }

  @AfterEach
  fun stop() {
    // A delay of 0 stops the server at once; cancelling the scope ends any coroutine the runs left
    // in it.
    server.stop(0)
    scope.cancel()
  }

  /**
   * Creates the parent folders, so nested names such as requests/test.http work, and returns the
   * written path.
   */
  private fun write(name: String, text: String): Path = dir.resolve(name).also {
    Files.createDirectories(it.parent)
    Files.writeString(it, text)
  }

  /**
   * The .http file sits in a requests subfolder below the env files, and only the first request
   * block is returned.
   */
  private fun requestFile(text: String): HttpRequest {
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(write("requests/test.http", text))!!
    return HttpRequestTestFiles.parse(project, file).requestBlocks[0].request!!
  }

  /** Sends [request] with [environment] as the run controller does, and gives the response text. */
  private fun run(request: HttpRequest, environment: HttpRequestEnvironment): String {
    // The substitutor fills {{...}} placeholders from the given environment and the project's
    // global context.
    val substitutor = HttpRequestVariableSubstitutorImpl.create(project, environment, HttpRequestGlobalContext.getInstance(project))
    val info = HttpRunRequestInfo.create(request, SmartPointerManager.createPointer(request), substitutor)
    // Every callback is ignored; the test reads the response from the returned result.
    val listener = object : RestClientResponseListener {
      override suspend fun processResponse(request: CommonClientRequest, response: CommonClientResponse) {}
      override fun onErrorResponse(throwable: Throwable?) {}
      override fun onErrorResponse(response: String) {}
      override fun onSetCookies(cookies: Collection<Cookie>) {}
    }
    // tryExecuteRequest is suspending, so the test blocks on it with the method and scheme taken
    // from the parsed request.
    val result = runBlocking {
      RunContext(project, info, emptyArray(), listener, null, null, scope)
        .tryExecuteRequest(RequestContext(info.requestMethod, false, info.requestScheme))
    }
    // An error result is rethrown so the test fails with its cause; otherwise the body must be
    // text or the cast fails.
    result.unwrapError()?.let { throw it }
    return (result.unwrap()!!.response.body as CommonClientResponseBody.Text).content
  }

  /**
   * The environment is created inside a read action, for the given name and the file that holds
   * the request.
   */
  private fun environment(name: String, request: HttpRequest): HttpRequestEnvironment =
    ReadAction.compute<HttpRequestEnvironment, Exception> { HttpRequestEnvironment.create(project, name, request.containingFile) }

  // The variables of an environment file (the private file overriding the public one) are
  // used in a run.
  @Test
  fun `environment file variables are used in a run and private values win`() {
    write("http-client.env.json", """{"dev": {"host": "localhost:${server.address.port}", "user": "ann"}, "prod": {"host": "example.org"}}""")
    write("http-client.private.env.json", """{"dev": {"user": "bob"}}""")
    val request = requestFile("GET http://{{host}}/items\nX-User: {{user}}\n")

    // The private file's user replaces the public value while host still comes from the public
    // file, and no Authorization header was sent, so the second word is null.
    assertEquals("bob null", run(request, environment("dev", request)))
    // Both environments of the public file are listed, in the order they appear there.
    assertEquals(listOf("dev", "prod"), HttpClientEnvironmentsProvider.provideEnvironments(request.containingFile).asListOfNames())
  }

  /**
   * %d takes the server port, and Client ID is {{id}}, so it resolves to app from the same
   * environment.
   */
  private val authEnvironment = """{"dev": {"host": "localhost:%d", "id": "app",
      "Security": {"Auth": {"my-auth": {"Type": "OAuth2", "Grant Type": "Client Credentials", "Client ID": "{{id}}",
        "Client Secret": "s3cret", "Token URL": "http://{{host}}/token"}}}}}"""

  // A client-credentials token is fetched from the token endpoint before the request and
  // used through {{${'$'}auth.token("my-auth")}}.
  @Test
  fun `client credentials token is fetched and used by the request`() {
    write("http-client.env.json", authEnvironment.format(server.address.port))
    val request = requestFile("GET http://{{host}}/items\nAuthorization: Bearer {{\$auth.token(\"my-auth\")}}\n")
    val environment = environment("dev", request)

    // Prepares auth the way a run does before sending, so the later run can resolve
    // {{$auth.token("my-auth")}}.
    val preparation = runBlocking { prepareAuthForRequest(SmartPointerManager.createPointer(request), environment as HttpAuthAwareEnvironment) }!!

    assertEquals(emptyList<Any>(), preparation.errors)
    // Basic auth header built from the resolved client id and the secret joined by a colon and
    // Base64-encoded.
    val basic = "Basic " + Base64.getEncoder().encodeToString("app:s3cret".toByteArray())
    // Exactly one call is recorded, because the first attempt without credentials got the 401
    // challenge and is not logged.
    assertEquals(listOf("$basic grant_type=client_credentials"), tokenRequests)
    assertEquals("null Bearer tok-1", run(request, environment))
  }

  @Test
  fun `an expired token is refreshed with its refresh token on the next run`() {
    write("http-client.env.json", authEnvironment.format(server.address.port))
    // expires_in 0 makes the first token expire at once while its refresh token stays valid, so
    // the second preparation must refresh.
    tokenAnswers[0] = 200 to """{"access_token": "tok-1", "expires_in": 0, "refresh_token": "r-1", "refresh_expires_in": 3600}"""
    tokenAnswers += 200 to """{"access_token": "tok-2", "expires_in": 3600}"""
    val request = requestFile("GET http://{{host}}/items\nAuthorization: Bearer {{\$auth.token(\"my-auth\")}}\n")
    val environment = environment("dev", request)
    val pointer = SmartPointerManager.createPointer(request)

    runBlocking { prepareAuthForRequest(pointer, environment as HttpAuthAwareEnvironment) }
    // Second preparation with the same pointer and environment; it finds the expired token and
    // takes the second queued answer.
    val refresh = runBlocking { prepareAuthForRequest(pointer, environment as HttpAuthAwareEnvironment) }!!

    assertEquals(emptyList<Any>(), refresh.errors)
    // The second recorded body ends with the refresh grant carrying r-1 from the first answer.
    assertTrue(tokenRequests[1].endsWith("grant_type=refresh_token&refresh_token=r-1"), tokenRequests.toString())
    assertEquals("null Bearer tok-2", run(request, environment))
  }

  @Test
  fun `an error answer of the token endpoint fails the auth flow and stores no token`() {
    write("http-client.env.json", authEnvironment.format(server.address.port))
    // The authenticated call is answered with 401 and an OAuth2 error body, whose error and
    // error_description come back joined by ": ".
    tokenAnswers[0] = 401 to """{"error": "invalid_client", "error_description": "bad secret"}"""
    val request = requestFile("GET http://{{host}}/items\nAuthorization: Bearer {{\$auth.token(\"my-auth\")}}\n")
    val environment = environment("dev", request) as HttpAuthAwareEnvironment

    val preparation = runBlocking { prepareAuthForRequest(SmartPointerManager.createPointer(request), environment) }!!

    assertEquals(listOf("invalid_client: bad secret"), preparation.errors.map { it.description })
    // No token is stored for my-auth after the failure.
    assertNull(ReadAction.compute<HttpClientStoredAuthInfo?, Exception> { environment.getStoredAuth("my-auth") })
    assertTrue(preparation.log.isNotEmpty())
  }

  /**
   * Format arguments are the port and the client id; the id "denied" makes /authorize redirect
   * back with an error.
   */
  private val codeEnvironment = """{"dev": {"host": "localhost:%d", "Security": {"Auth": {"my-auth": {"Type": "OAuth2",
      "Grant Type": "Authorization Code", "Client ID": "%s", "Client Secret": "s3cret", "Auth URL": "http://{{host}}/authorize",
      "Redirect URL": "http://{{host}}/callback", "Token URL": "http://{{host}}/token"}}}}}"""

  // The authorization-code flow opens the authorization page in the (stand-in) browser,
  // takes the code from the redirect to the callback and trades it for a token.
  @Test
  fun `authorization code from the browser redirect is traded for a token`() {
    write("http-client.env.json", codeEnvironment.format(server.address.port, "app"))
    val request = requestFile("GET http://{{host}}/items\nAuthorization: Bearer {{\$auth.token(\"my-auth\")}}\n")
    val environment = environment("dev", request)

    val preparation = runBlocking { prepareAuthForRequest(SmartPointerManager.createPointer(request), environment as HttpAuthAwareEnvironment) }!!

    assertEquals(emptyList<Any>(), preparation.errors)
    // The token call sends redirect_uri form-encoded, with {{host}} already resolved to localhost
    // and the port, so the expected value is encoded the same way.
    val callback = java.net.URLEncoder.encode("http://localhost:${server.address.port}/callback", Charsets.UTF_8)
    assertTrue(tokenRequests.single().endsWith("grant_type=authorization_code&code=c-1&redirect_uri=$callback"), tokenRequests.toString())
    assertEquals("null Bearer tok-1", run(request, environment))
  }

  @Test
  fun `an error in the browser redirect fails the authorization code flow`() {
    write("http-client.env.json", codeEnvironment.format(server.address.port, "denied"))
    val request = requestFile("GET http://{{host}}/items\nAuthorization: Bearer {{\$auth.token(\"my-auth\")}}\n")

    val preparation = runBlocking { prepareAuthForRequest(SmartPointerManager.createPointer(request), environment("dev", request) as HttpAuthAwareEnvironment) }!!

    // The error from the redirect's query becomes the only error description, and no token call is
    // made.
    assertEquals(listOf("access_denied"), preparation.errors.map { it.description })
    assertEquals(emptyList<String>(), tokenRequests)
  }

  // The registered intention on {{$auth.token("my-auth")}} of a file whose selected
  // environment holds a refreshable token gets a new token instead of refreshing it, and shows the
  // flow's log as a tab of the auth tool window.
  @Test
  fun `the force-create-token intention gets a new token and shows its log`() {
    write("http-client.env.json", authEnvironment.format(server.address.port))
    // The first token lasts an hour and has a refresh token, so a plain refresh would be possible;
    // the intention must instead repeat the client-credentials grant and take the second answer.
    tokenAnswers[0] = 200 to """{"access_token": "tok-1", "expires_in": 3600, "refresh_token": "r-1", "refresh_expires_in": 3600}"""
    tokenAnswers += 200 to """{"access_token": "tok-2", "expires_in": 3600}"""
    val text = "GET http://{{host}}/items\nAuthorization: Bearer {{\$auth.token(\"my-auth\")}}\n"
    val request = requestFile(text)
    runBlocking { prepareAuthForRequest(SmartPointerManager.createPointer(request), environment("dev", request) as HttpAuthAwareEnvironment) }
    val file = request.containingFile
    // The intention works on the environment selected for the file, so dev is selected for its
    // virtual file.
    HttpClientSelectedEnvironments.getInstance(project)[file.virtualFile] = "dev"
    val intention = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
      .filterIsInstance<HttpClientForceCreateTokenIntention>().single() as IntentionAction
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file.virtualFile)!!, project, file.virtualFile, false)
    // Puts the caret on auth.token inside the {{...}} call, where the intention is checked.
    editor.caretModel.moveToOffset(text.indexOf("auth.token"))

    assertTrue(intention.isAvailable(project, editor, file))
    intention.invoke(project, editor, file)
    // The intention finishes asynchronously, so the test polls every 50 ms for up to 20 seconds
    // until the auth tool window shows a tab.
    val deadline = System.currentTimeMillis() + 20_000
    val tabs = { ToolWindowManager.getInstance(project).getToolWindow("HTTP Client Auth")?.contentManager?.contentsList.orEmpty() }
    while (tabs().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)

    assertEquals(listOf("Auth my-auth"), tabs().map { it.displayName })
    // Two calls: the first acquisition and the intention's new one, whose body ends with the
    // client-credentials grant rather than a refresh grant.
    assertEquals(2, tokenRequests.size, tokenRequests.toString())
    assertTrue(tokenRequests[1].endsWith("grant_type=client_credentials"), tokenRequests.toString())
  }
}
