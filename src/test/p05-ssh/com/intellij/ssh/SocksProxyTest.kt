/*
 * Opens an SSH session to the test sshd through a SOCKS5 proxy running in this process. It checks
 * that the configured proxy credentials are the ones sent, and that a wrong password makes connect
 * fail with SshTransportException. Socks5Server accepts clients on a daemon thread, serves each on
 * its own thread, records every user name it receives, and relays bytes both ways after a
 * successful CONNECT.
 */
package com.intellij.ssh

import com.intellij.credentialStore.Credentials
import com.intellij.ssh.config.SshProxyConfig
import com.intellij.ssh.impl.SshConnection
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.DataInputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class SocksProxyTest : SshdTestBase() {
  /**
   * A SOCKS5 proxy that accepts only user/password authentication (RFC 1929) with "proxy-user"/"proxy-pass" and
   * relays CONNECT requests to IPv4 targets.
   */
  private class Socks5Server : AutoCloseable {
    val server = ServerSocket(0)
    /**
     * A thread-safe list, because serve threads add to it while the test thread reads it.
     */
    val users = CopyOnWriteArrayList<String>()

    init {
      thread(isDaemon = true) {
        while (!server.isClosed) {
          val client = try { server.accept() } catch (e: Exception) { break }
          thread(isDaemon = true) { serve(client) }
        }
      }
    }

    /**
     * Handles one client in strict protocol order; it ignores which methods the client offers and
     * always chooses user/password.
     */
    private fun serve(client: Socket) = client.use {
      val input = DataInputStream(client.getInputStream())
      val output = client.getOutputStream()
      // Reads the version byte, then the offered-methods list, whose length is the next byte.
      input.readUnsignedByte()
      input.readNBytes(input.readUnsignedByte())
      // Replies with version 5 and method 2, user/password, as SOCKS5 defines it.
      output.write(byteArrayOf(5, 2))
      // Reads the sub-negotiation version byte, then the length-prefixed user name and password.
      input.readUnsignedByte()
      val user = String(input.readNBytes(input.readUnsignedByte()))
      val password = String(input.readNBytes(input.readUnsignedByte()))
      // The user is recorded before the credentials are checked, so failed attempts also show up
      // in users.
      users.add(user)
      if (user != "proxy-user" || password != "proxy-pass") {
        // A non-zero status means failure, and returning lets use close the client socket.
        output.write(byteArrayOf(1, 1))
        return
      }
      output.write(byteArrayOf(1, 0))
      // Skips the version, command and reserved bytes; only address type 1, IPv4, is handled.
      input.readNBytes(3)
      check(input.readUnsignedByte() == 1) { "IPv4 only" }
      val address = InetAddress.getByAddress(input.readNBytes(4))
      val port = input.readUnsignedShort()
      // Sends a fixed success reply without filling in the bound address.
      Socket(address, port).use { target ->
        output.write(byteArrayOf(5, 0, 0, 1, 0, 0, 0, 0, 0, 0))
        // Copies target-to-client on a helper thread and client-to-target here; when the client
        // side ends, use closes the target.
        thread(isDaemon = true) { pump(target.getInputStream(), output) }
        pump(input, target.getOutputStream())
      }
    }

    /**
     * Errors are swallowed because either side closing mid-copy is the normal way a relay ends.
     */
    private fun pump(from: InputStream, to: OutputStream) {
      try {
        from.copyTo(to)
      }
      catch (ignored: Exception) {
      }
    }

    override fun close() = server.close()
  }

  @Test
  fun `a session is opened through a SOCKS proxy with that proxy's credentials`() {
    Socks5Server().use { socks ->
      val builder = sshd.connectionBuilder().withSshConnectionConfig {
        it.copy(proxyConfig = SshProxyConfig.SOCKS("127.0.0.1", socks.server.localPort, Credentials("proxy-user", "proxy-pass")))
      }
      // Connects through SshConnection with the builder's session config, so only the proxyConfig
      // in that config routes the session through the SOCKS server.
      val session = SshConnection(sshd.user, "127.0.0.1", sshd.port).connect(builder.buildSessionConfig())
      assertTrue(session.isConnected)
      // Exactly one proxy login was made, with the configured user.
      assertEquals(listOf("proxy-user"), socks.users)
      session.disconnect()

      val wrong = sshd.connectionBuilder().withSshConnectionConfig {
        it.copy(proxyConfig = SshProxyConfig.SOCKS("127.0.0.1", socks.server.localPort, Credentials("proxy-user", "nope")))
      }
      // The same proxy with a wrong password refuses the login, and the connect surfaces this as
      // an SshTransportException.
      assertThrows(SshTransportException::class.java) { SshConnection(sshd.user, "127.0.0.1", sshd.port).connect(wrong.buildSessionConfig()) }
    }
  }
}
