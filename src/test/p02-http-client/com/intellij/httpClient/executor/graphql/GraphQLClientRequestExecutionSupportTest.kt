/*
 * Tests GraphQL requests written in `.http` files over HTTP and over WebSocket. The HTTP test
 * records the raw POST on a loopback server and checks the JSON body and the answer. A unit check
 * parses the output of `toGraphQLJson` with Jackson to confirm it stays valid JSON. The WebSocket
 * test runs the same request against two scripted servers that answer the ping differently, and
 * checks which subscription message type goes out and which results are streamed back. Both
 * request tests go through `runStreaming` from the WebSocket test.
 */
package com.intellij.httpClient.executor.graphql

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.Message
import com.intellij.httpClient.executor.graphql.request.toGraphQLJson
import com.intellij.httpClient.executor.websocket.WebSocketClientRequestTest.Companion.runStreaming
import com.intellij.httpClient.executor.websocket.WebSocketTestServer
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Path

class GraphQLClientRequestExecutionSupportTest {
  /**
   * `${'$'}` puts a literal `$name` into the query, while `{{name}}` in the variables block is
   * filled in from the environment.
   */
  private fun request(scheme: String) = """
    GRAPHQL $scheme://localhost:{{port}}/graphql

    query { hello(name: ${'$'}name) }

    {"name": "{{name}}"}
  """.trimIndent()

  // A GRAPHQL request to an http address is sent as a JSON POST of its query and variables.
  @Test
  fun `graphql over http posts the query and its variables`(@TempDir folder: Path) {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val sent = mutableListOf<String>()
    server.createContext("/graphql") { exchange ->
      sent += "${exchange.requestMethod} ${exchange.requestHeaders.getFirst("Content-Type")} ${exchange.requestBody.readBytes().decodeToString()}"
      val answer = """{"data": {"hello": "bob"}}""".toByteArray()
      exchange.sendResponseHeaders(200, answer.size.toLong())
      exchange.responseBody.use { it.write(answer) }
    }
    server.start()
    try {
      val (response, _) = runStreaming(folder, request("http"), mapOf("port" to server.address.port.toString(), "name" to "bob"))

      // A single call was made: a POST whose JSON holds the query text as written and the
      // substituted variables.
      assertEquals(listOf("""POST application/json {"query": "query { hello(name: ${'$'}name) }", "variables": {"name": "bob"}}"""), sent)
      assertEquals("""{"data": {"hello": "bob"}}""", (response.body as CommonClientResponseBody.Text).content)
    }
    finally {
      server.stop(0)
    }
  }

  // An apostrophe in the query stays as it is, so the body sent is valid JSON.
  @Test
  fun `an apostrophe in the query keeps the body valid JSON`() {
    // Jackson's parse would fail if the apostrophe had been escaped in a way JSON does not allow.
    val body = ObjectMapper().readTree(toGraphQLJson("query { hello(name: \"O'Brien\") }"))

    assertEquals("query { hello(name: \"O'Brien\") }", body["query"].asText())
  }

  // Over a WebSocket the subscription goes out in the protocol the server speaks: a pong
  // marks graphql-ws (subscribe), anything else subscriptions-transport-ws (start); the user reads
  // the results only.
  @Test
  fun `graphql over websocket speaks the server's protocol`(@TempDir folder: Path) {
    // Each case gives the server's answer to the ping, the message type the client must then send,
    // and the result type the server uses.
    for ((pingAnswer, subscribe, result) in listOf(Triple("""{"type": "pong"}""", "subscribe", "next"),
                                                   Triple("""{"type": "error", "payload": {"message": "Invalid message type!"}}""", "start", "data"))) {
      // The scripted server replies to a ping with the case's answer, to `connection_init` with an
      // ack, and to anything else with one result and then `complete`.
      val server = WebSocketTestServer { message ->
        when {
          "\"ping\"" in message -> listOf(pingAnswer)
          "connection_init" in message -> listOf("""{"type": "connection_ack"}""")
          else -> listOf("""{"id": "1", "type": "$result", "payload": {"data": {"hello": "bob"}}}""", """{"id": "1", "type": "complete"}""")
        }
      }
      server.use {
        val (_, messages) = runStreaming(folder, request("ws"), mapOf("port" to server.port.toString(), "name" to "bob"))

        // The handshake offers both subprotocols, in this order.
        assertTrue("Sec-WebSocket-Protocol: graphql-transport-ws, graphql-ws" in server.handshake, server.handshake.toString())
        // The last message the server received is the subscription, whose type depends on how the
        // server answered the ping.
        assertEquals("""{"id": "1", "type": "$subscribe", "payload": {"query": "query { hello(name: ${'$'}name) }", "variables": {"name": "bob"}}}""",
                     server.received.last())
        // The second-to-last streamed message is the result's `data` payload alone, followed by
        // the normal close.
        assertEquals("""{"hello": "bob"}""", (messages[messages.size - 2] as Message.Content).value)
        assertEquals(Message.ConnectionClosed.End, messages.last())
      }
    }
  }
}
