/*
 * Runs a V2 registry on the JDK HTTP server at a free localhost port. It checks that
 * dockerV2Registry follows the bearer token flow to list repositories and tags, and that wrong
 * credentials surface as a RequestException with status 401. Any /v2/ request without the expected
 * bearer header gets a 401 with a WWW-Authenticate header pointing at /token, and /token hands out
 * a token only for the matching Basic credentials. So the client has to fetch a token and then
 * repeat its request.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.InetSocketAddress
import java.util.Base64

/**
 * A V2 registry with token authentication, served by the JDK's HTTP server on localhost.
 */
class DockerV2RegistryTest {
  /**
   * Port 0 lets the OS choose a free port, and the chosen port is read back later from the
   * server's address.
   */
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    val basic = "Basic " + Base64.getEncoder().encodeToString("user:secret".toByteArray())
    createContext("/token") { exchange ->
      if (exchange.requestHeaders.getFirst("Authorization") == basic) exchange.reply(200, """{"token":"t0k"}""")
      else exchange.reply(401, """{"errors":[{"code":"UNAUTHORIZED"}]}""")
    }
    createContext("/v2/") { exchange ->
      if (exchange.requestHeaders.getFirst("Authorization") != "Bearer t0k") {
        // Inside apply, address is the server's own bound address, so the realm sends the client
        // back to this same server for its token.
        exchange.responseHeaders.add("WWW-Authenticate", """Bearer realm="http://127.0.0.1:${address.port}/token",service="test-registry"""")
        exchange.reply(401, """{"errors":[{"code":"UNAUTHORIZED"}]}""")
        // The handler returns right after the 401 so that a second reply is never sent on the same
        // exchange.
        return@createContext
      }
      // Only these paths are served, and any other path answers 404.
      when (exchange.requestURI.path) {
        "/v2/" -> exchange.reply(200, "{}")
        "/v2/_catalog" -> exchange.reply(200, """{"repositories":["team/app","tool"]}""")
        "/v2/team/app/tags/list" -> exchange.reply(200, """{"name":"team/app","tags":["1.0","latest"]}""")
        else -> exchange.reply(404, "{}")
      }
    }
    start()
  }

  private fun HttpExchange.reply(status: Int, body: String) {
    val bytes = body.toByteArray()
    // The exact body length is sent with the headers, and closing the body stream then finishes
    // the exchange.
    sendResponseHeaders(status, bytes.size.toLong())
    responseBody.use { it.write(bytes) }
  }

  /**
   * The property is declared after server, so the server already exists and is started when this
   * base URL is built.
   */
  private val address = "http://127.0.0.1:${server.address.port}"

  @AfterEach
  fun stop() = server.stop(0)

  @Test
  fun `lists repositories and tags with a bearer token`() = runBlocking {
    val registry = dockerV2Registry(address, HttpRequestExecutor(), DockerRegistry.Userdata("user", "secret"))
    registry.checkCredentials(DockerRegistry.Userdata("user", "secret"))
    val namespace = registry.getNamespaces().single()
    // The single namespace is labelled with host and port, without the scheme.
    assertEquals("127.0.0.1:${server.address.port}", namespace.label)
    val repositories = namespace.getRepositories()
    assertEquals(listOf("team/app", "tool"), repositories.map { it.name })
    assertEquals(listOf("1.0", "latest"), repositories[0].getTags().map { it.name })
  }

  @Test
  fun `wrong credentials are refused`() = runBlocking {
    val registry = dockerV2Registry(address, HttpRequestExecutor(), DockerRegistry.Userdata("user", "wrong"))
    val error = runCatching { registry.checkCredentials(DockerRegistry.Userdata("user", "wrong")) }.exceptionOrNull()
    assertTrue(error is HttpRequestExecutor.RequestException, error.toString())
    // The refusal reaches the caller with the HTTP status 401 kept on the exception's response.
    assertEquals(401, (error as HttpRequestExecutor.RequestException).httpResponse.status.value)
  }
}
