/*
 * Opens a socket to the local X server named by a DISPLAY value, for relaying forwarded X11
 * traffic. tryConnect first validates the string, then tries an XQuartz socket path on macOS, then
 * a Unix socket or TCP address parsed from the string. As a last resort it tries, on Windows only,
 * TCP port 6000 on loopback. The first socket obtained is returned, and null means no attempt
 * applied. Connection failures on the Unix and TCP paths propagate as IOException, while the
 * Windows probe suppresses them.
 */
@file:JvmName("X11ForwardingKt")

package com.intellij.ssh

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import org.newsclub.net.unix.AFUNIXSocket
import org.newsclub.net.unix.AFUNIXSocketAddress
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

private const val minimalX11Port = 6000

internal val LOG: Logger = Logger.getInstance(X11Forwarding::class.java)

@Throws(IOException::class)
fun X11Forwarding.tryConnect(): Socket? {
  val d: String? = displayName.takeIf { it.isNotEmpty() }
  if (d != null) {
    // Throws IllegalArgumentException before any connection is attempted if the value fails the
    // checks.
    verifyDisplay(d)

    (d.tryConnectToXquartz()
      ?: d.tryConnectToRegularDisplay())
      ?.let { return it }
  }
  tryConnectToWindowsDisplay()
    ?.let { return it }

  LOG.info("Can't extract path to X11 socket from DISPLAY=$displayName")
  return null
}

/**
 * Since we use [value] in several tools(`ssh`, `sh`) it's better to check it for potential malicious bash commands
 */
internal fun verifyDisplay(value: String) {
  if (value.isNotEmpty()) {
    require(value.matches(Regex("^[A-Za-z0-9:/._-]+\$"))) { "DISPLAY = `$value` contains invalid character" } // check X11 rfc about display chars
    require(value.length < 512) { "DISPLAY is too long" }
  }
}

private fun InetSocketAddress.tryConnect(): Socket {
  val socket = Socket()
  socket.connect(this)
  return socket
}

private fun AFUNIXSocketAddress.tryConnect(): AFUNIXSocket {
  return AFUNIXSocket.newInstance().apply { connect(this@tryConnect) }
}

private fun String.tryConnectToRegularDisplay(): Socket? {
  return when {
    // A bare ":N" or ":N.screen" maps to the local socket /tmp/.X11-unix/XN.
    matches(Regex("^:[0-9]+(\\.[0-9]+)?\$")) -> {
      val n = substring(1).substringBefore('.')
      val to = "/tmp/.X11-unix/X$n"
      LOG.info("DISPLAY=$this points to unix:$to")
      AFUNIXSocketAddress(File(to)).tryConnect()
    }
    startsWith("unix:") -> {
      LOG.info("DISPLAY=$this points to $this")
      val s = this.substring(5)
      AFUNIXSocketAddress(File(s)).tryConnect()
    }
    else -> {
      // The last colon separates the display, so "::1:0" resolves host "::1" and port 6000.
      val colonIdx = lastIndexOf(':')
      if (colonIdx >= 0) {
        val addrString = substring(0, colonIdx)
        val addr = runCatching {
          InetAddress.getByName(addrString)
        }.onFailure {
          LOG.warn("Can't resolve $addrString", it)
        }.getOrNull()
        // The display number is an offset from 6000, e.g. "host:10" gives port 6010; a ".screen"
        // suffix, as in "host:0.0", is ignored. An unparsable number becomes -1 and is rejected by the range check.
        val port = runCatching { substring(colonIdx + 1).substringBefore('.').toInt() + minimalX11Port }.getOrDefault(-1)
        // Accepts display numbers 0 through 59535; negative or larger numbers fall outside the
        // port range.
        if (addr != null && port in minimalX11Port..<65536) {
          LOG.info("DISPLAY=$this points to $addr:$port")
          InetSocketAddress(addr, port).tryConnect()
        } else {
          null
        }
      }
      else
        null
    }
  }
}

private fun tryConnectToWindowsDisplay(): Socket? {
  if (SystemInfo.isWindows) {
    LOG.info("Trying tcp:localhost:${minimalX11Port} on Windows")
    return try {
      InetSocketAddress(InetAddress.getLoopbackAddress(), minimalX11Port).tryConnect()
    }
    catch (ignored: IOException) {
      null
    }
  }
  return null
}
private fun String.tryConnectToXquartz(): AFUNIXSocket? {
  if (!SystemInfo.isMac) return null
  
  // Callers pass only non-empty strings, so index 0 exists; only absolute paths are treated as
  // XQuartz sockets.
  if (this[0] != '/') return null

  if (File(this).exists()) {
    LOG.info("DISPLAY=$this is a Mac X socket that points to unix:${this}")
    return AFUNIXSocketAddress.of(File((this))).tryConnect()
  }
  // When the path itself does not exist, a trailing ".screen" is dropped, for example
  // "/tmp/sock:0.0" becomes "/tmp/sock:0"; with no dot, the empty default skips the attempt.
  val substr = substringBeforeLast('.', "")
  if (substr != "") {
    LOG.info("DISPLAY=$this is a Mac X socket that points to unix:${substr}")
    return AFUNIXSocketAddress.of(File(substr)).tryConnect()
  }
  return null
}
