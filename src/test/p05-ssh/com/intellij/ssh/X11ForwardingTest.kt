/*
 * Tests X11Forwarding's display handling: reaching a Unix-socket display and a TCP display,
 * validating and parsing DISPLAY strings, and producing an MIT magic cookie when no xauth location
 * is given. Each fake X server is a server socket that accepts once on a daemon thread and writes
 * one byte. A successful tryConnect is proved by reading that byte back.
 */
package com.intellij.ssh

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.newsclub.net.unix.AFUNIXServerSocket
import org.newsclub.net.unix.AFUNIXSocketAddress
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.concurrent.thread

class X11ForwardingTest {
  @Test
  fun `a unix-socket display is reached`() {
    // The socket file lives in a fresh temp directory, which is deleted at the end of the test.
    val socketFile = File(Files.createTempDirectory("x11").toFile(), "X7")
    AFUNIXServerSocket.newInstance().use { server ->
      server.bind(AFUNIXSocketAddress.of(socketFile))
      thread(isDaemon = true) { server.accept().use { it.getOutputStream().write(42) } }
      // A "unix:<path>" display makes tryConnect open that socket file directly.
      val socket = X11Forwarding(trusted = true, xAuthLocation = "", displayName = "unix:${socketFile.path}").tryConnect()
      assertNotNull(socket)
      socket!!.use { assertEquals(42, it.getInputStream().read()) }
    }
    // a TCP display with a screen, as ssh sets it
    ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
      thread(isDaemon = true) { server.accept().use { it.getOutputStream().write(43) } }
      val display = "127.0.0.1:${server.localPort - 6000}.0"
      X11Forwarding(trusted = true, xAuthLocation = "", displayName = display).tryConnect()!!.use { assertEquals(43, it.getInputStream().read()) }
    }
    socketFile.parentFile.deleteRecursively()
  }

  @Test
  fun `DISPLAY is checked and its screen is read`() {
    // verifyDisplay rejects shell metacharacters and overlong values with
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException::class.java) { verifyDisplay(":0; rm -rf ~") }
    assertThrows(IllegalArgumentException::class.java) { verifyDisplay("host:" + "1".repeat(600)) }
    verifyDisplay("localhost:10.0")
    // The screen is the number after the dot. When there is no dot, or the display is empty, the
    // screen is 0.
    assertEquals(2, X11Forwarding(true, "", "host:10.2").getScreen())
    assertEquals(0, X11Forwarding(true, "", "host:10").getScreen())
    assertEquals(0, X11Forwarding(true, "", "").getScreen())
    // An empty display yields null from tryConnect rather than an exception.
    assertNull(X11Forwarding(true, "", "").tryConnect())
  }

  @Test
  fun `without xauth a trusted cookie is random and an untrusted one is refused`() {
    val cookie = X11Forwarding(trusted = true, xAuthLocation = "", displayName = ":0").makeMitMagicCookie()
    // A trusted forwarding with no xauth still gets a cookie of 1 to 16 lowercase hex digits. An
    // untrusted one gets null.
    assertTrue(cookie!!.matches(Regex("[0-9a-f]{1,16}")), cookie)
    assertNull(X11Forwarding(trusted = false, xAuthLocation = "", displayName = ":0").makeMitMagicCookie())
  }
}
