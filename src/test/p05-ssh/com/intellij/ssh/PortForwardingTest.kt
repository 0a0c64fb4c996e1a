/*
 * Checks the local and remote forwarder collections of an SshjSshConnection against the test sshd.
 * Tunnels are created, used with real sockets, listed, refused when their address is already
 * registered, and removed. The local tests forward to an in-process echo server; the remote test
 * forwards a server-chosen port back to a one-shot local service.
 */
package com.intellij.ssh

import com.intellij.ssh.impl.sshj.SshjSshConnection
import com.intellij.ssh.impl.sshj.tunnels.LocalForwarderCollection
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

class PortForwardingTest : SshdTestBase() {
  @Test
  fun `a local tunnel to a free port reaches the remote service, and a second one on the same address is refused`() {
    ServerSocket(0).use { echoServer ->
      thread(isDaemon = true) {
        // The loop ends when closing echoServer at the end of use makes accept throw. Each client
        // is echoed on its own daemon thread.
        while (!echoServer.isClosed) {
          val client = try { echoServer.accept() } catch (e: Exception) { break }
          thread(isDaemon = true) { client.use { it.getInputStream().copyTo(it.getOutputStream()) } }
        }
      }
      val connection = sshd.connectionBuilder().connect() as SshjSshConnection
      val tunnels: LocalForwarderCollection = connection.localForwarders
      val localPort = tunnels.createForFreePort("127.0.0.1", "127.0.0.1", echoServer.localPort)

      Socket("127.0.0.1", localPort).use { socket ->
        socket.getOutputStream().write("ping\n".toByteArray())
        assertEquals("ping", socket.getInputStream().bufferedReader().readLine())
      }
      // Looking the tunnel up by its remote port gives back the local address it is bound to.
      assertEquals("127.0.0.1:$localPort", connection.getLocalTunnel(echoServer.localPort).toString())
      // Entries are listed as localPort:remoteHost:remotePort.
      assertEquals(listOf("$localPort:127.0.0.1:${echoServer.localPort}"), tunnels.get())
      // The same bind address is refused as already registered, even though the target port
      // differs.
      assertThrows(SshTunnelAlreadyRegisteredException::class.java) { tunnels.create("127.0.0.1", localPort, "127.0.0.1", 1) }

      // Keeps one connection open and waits for one echoed byte, so an active relay exists while
      // the tunnel is removed.
      val open = Socket("127.0.0.1", localPort).apply { getOutputStream().write("x\n".toByteArray()); getInputStream().read() }
      tunnels.remove("127.0.0.1", localPort)
      assertEquals(emptyList<String>(), tunnels.get())
      // the tunnel's broker threads have ended when it is removed
      assertEquals(emptyList<String>(), Thread.getAllStackTraces().keys.map { it.name }
        .filter { it.startsWith("SSHJ local tunnel for") && "server 127.0.0.1:$localPort " in it && !it.endsWith("local to remote") })
      open.close()
    }
  }

  @Test
  fun `a port already taken by another program fails to become a tunnel`() {
    ServerSocket(0).use { taken ->
      val connection = sshd.connectionBuilder().connect() as SshjSshConnection
      assertThrows(SshTunnelCreationException::class.java) {
        // The port is held by a plain ServerSocket outside the collection, so the bind fails and
        // is reported as a creation failure, not as a duplicate registration.
        connection.localForwarders.create("127.0.0.1", taken.localPort, "127.0.0.1", 1)
      }
    }
  }

  @Test
  fun `a remote tunnel on a server-chosen port reaches a local service, once per remote address`() {
    ServerSocket(0).use { localService ->
      thread(isDaemon = true) {
        // Accepts a single connection, which is all the check below makes.
        localService.accept().use { it.getOutputStream().write("hello from local\n".toByteArray()) }
      }
      val connection = sshd.connectionBuilder().connect() as SshjSshConnection
      // The server picks the remote port and it is returned here; connections to that port on the
      // server come back to localService.
      val remotePort = connection.remoteForwarders.createWithRandomRemotePort("127.0.0.1", localService.localPort, "127.0.0.1")

      Socket("127.0.0.1", remotePort).use { socket ->
        assertEquals("hello from local", socket.getInputStream().bufferedReader().readLine())
      }
      // Listed with the local port first, then the remote host, then the server-chosen port.
      assertEquals(listOf("${localService.localPort}:127.0.0.1:$remotePort"), connection.remoteForwarders.get())
      assertThrows(SshTunnelAlreadyRegisteredException::class.java) {
        // Registering the same remote address again is refused, whatever local target is given.
        connection.remoteForwarders.create("127.0.0.1", localService.localPort, "127.0.0.1", remotePort)
      }
      connection.remoteForwarders.remove("127.0.0.1", remotePort)
      assertEquals(emptyList<String>(), connection.remoteForwarders.get())
    }
  }
}
