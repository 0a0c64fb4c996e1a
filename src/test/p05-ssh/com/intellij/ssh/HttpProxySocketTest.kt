/*
 * Tests HttpProxySocket over ProxySocketImpl against a throwaway HTTP CONNECT proxy running in
 * this process. One test checks that the tunnel carries bytes both ways and that the request head
 * names the target and carries Basic credentials; the other maps proxy status lines to
 * SocketException messages. proxy() owns the server socket and its single worker thread, and the
 * request head is only readable through the callback it hands to the block.
 */
package com.intellij.ssh

import com.intellij.credentialStore.Credentials
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.net.SocketException
import kotlin.concurrent.thread

class HttpProxySocketTest {
  /**
   * A CONNECT proxy that records the request head, answers with [response] and then echoes the tunnelled bytes.
   */
  private fun proxy(response: String, block: (port: Int, request: () -> String) -> Unit) {
    ServerSocket(0).use { server ->
      var request = ""
      val worker = thread(isDaemon = true) {
        server.accept().use { client ->
          val head = StringBuilder()
          val input = client.getInputStream()
          // Reads one byte at a time so nothing past the blank line is consumed; the tunnelled
          // bytes that follow stay in the stream for the echo.
          while (!head.endsWith("\r\n\r\n")) head.append(input.read().toChar())
          request = head.toString()
          client.getOutputStream().write(response.toByteArray())
          input.copyTo(client.getOutputStream())
        }
      }
      // The request callback joins the worker for at most 5 s, so it returns the full head only
      // once the client has shut its output and the echo copy has ended.
      block(server.localPort) { worker.join(5000); request }
    }
  }

  /**
   * The target is created unresolved, so the name "ssh.example" reaches the CONNECT line unchanged
   * instead of being looked up locally.
   */
  private fun socket(port: Int, credentials: Credentials?) =
    HttpProxySocket(ProxySocketImpl(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", port)),
                                    InetSocketAddress.createUnresolved("ssh.example", 2222), credentials))

  @Test
  fun `a CONNECT tunnel with basic auth carries the SSH bytes`() = proxy("HTTP/1.1 200 Connection established\r\n\r\n") { port, request ->
    socket(port, Credentials("user", "pass")).use { socket ->
      socket.connect(InetSocketAddress("ignored", 1), 5000)
      // The socket reports the tunnelled target's port, 2222, not the port 1 passed to connect().
      assertEquals(2222, socket.port)
      socket.getOutputStream().write("SSH-2.0-test\n".toByteArray())
      assertEquals("SSH-2.0-test", socket.getInputStream().bufferedReader().readLine())
      // Half-closing the output ends the proxy's copyTo, which lets the worker finish so request()
      // below can return.
      socket.shutdownOutput()
    }
    // The expected head is an HTTP/1.0 CONNECT to host:port, then a Basic Proxy-Authorization
    // header built from the credentials, then the blank line, with nothing after it.
    assertEquals("CONNECT ssh.example:2222 HTTP/1.0\r\nProxy-Authorization: Basic dXNlcjpwYXNz\r\n\r\n", request())
  }

  @Test
  fun `proxy refusals give clear errors`() {
    // Starts one proxy that answers with the given status line plus a 4-byte body, and returns the
    // message of the SocketException thrown by connect().
    fun refusal(status: String): String? {
      var message: String? = null
      proxy("$status\r\nContent-Length: 4\r\n\r\nbody") { port, _ ->
        message = assertThrows(SocketException::class.java) { socket(port, null).connect(InetSocketAddress("ignored", 1), 5000) }.message
      }
      return message
    }
    // A 407 and a 401 give different authentication messages, any other status such as 502 means
    // the proxy could not connect, and a line that is not a status line is reported as an
    // incorrect response.
    assertTrue(refusal("HTTP/1.1 407 Proxy Authentication Required")!!.endsWith("requires authentication"))
    assertTrue(refusal("HTTP/1.0 401 Unauthorized")!!.startsWith("Incorrect authentication parameters"))
    assertTrue(refusal("HTTP/1.1 502 Bad Gateway")!!.startsWith("Failed to connect to proxy server"))
    assertTrue(refusal("garbage")!!.startsWith("Incorrect response from proxy server"))
  }
}
