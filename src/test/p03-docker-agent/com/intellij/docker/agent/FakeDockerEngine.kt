package com.intellij.docker.agent

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * A Docker Engine API stand-in for tests: the JDK's HTTP server on localhost answering the given
 * "METHOD /path" routes (the API version prefix is ignored) with JSON, and recording the requests.
 */
class FakeDockerEngine(routes: Map<String, String>) : AutoCloseable {
  val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

  init {
    val allRoutes = mapOf(
      "GET /_ping" to "OK",
      "HEAD /_ping" to "",
      "GET /version" to """{"Version":"24.0.0","ApiVersion":"1.43","MinAPIVersion":"1.12","Os":"linux","Arch":"amd64"}""",
    ) + routes
    server.createContext("/") { exchange ->
      val path = exchange.requestURI.path.replace(Regex("^/v[0-9.]+"), "")
      val key = "${exchange.requestMethod} $path"
      requests.add(key)
      val body = allRoutes[key]
      val bytes = (body ?: """{"message":"No such object: $path"}""").toByteArray()
      exchange.responseHeaders.add("Content-Type", "application/json")
      val status = when {
        body == null -> 404
        body.isEmpty() -> 204
        else -> 200
      }
      exchange.sendResponseHeaders(status, if (status == 204) -1 else bytes.size.toLong())
      if (status != 204) exchange.responseBody.use { it.write(bytes) } else exchange.close()
    }
    server.start()
  }

  val apiUrl: String get() = "tcp://127.0.0.1:${server.address.port}"

  override fun close() {
    server.stop(0)
  }
}
