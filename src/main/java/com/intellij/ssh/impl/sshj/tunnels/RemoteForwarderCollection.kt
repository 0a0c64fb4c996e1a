/*
 * Tracks the SSH remote port forwards opened for one owner, mapping each server-side Forward to
 * the local address its connections are sent to. One lock guards the map, so the methods can be
 * called from different threads. A forward enters the map only after the server accepts the bind.
 * remove cancels a forward on the server only if it was found in the map.
 */
package com.intellij.ssh.impl.sshj.tunnels

import com.intellij.ssh.SshTunnelAlreadyRegisteredException
import com.intellij.ssh.SshTunnelCreationException
import com.intellij.ssh.impl.sshj.SSHJ_LOG
import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.connection.channel.forwarded.RemotePortForwarder
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class RemoteForwarderCollection(
  private val sshClient: SSHClient,
  private val ownerName: String
) {
  private val forwardByRemoteAddress = HashMap<RemotePortForwarder.Forward, InetSocketAddress>()
  private val forwardLock = ReentrantLock()

  fun create(localHost: String, localPort: Int, remoteHost: String, remotePort: Int) {
    forwardLock.withLock {
      val forward = RemotePortForwarder.Forward(remoteHost, remotePort)
      val logLabel = "remote tunnel for $ownerName: $localHost:${localPort} <== $remoteHost:$remotePort"
      SSHJ_LOG.debug("Creating $logLabel")
      // A Forward equal to one already held is rejected before any request reaches the server.
      if (forwardByRemoteAddress.containsKey(forward)) {
        throw SshTunnelAlreadyRegisteredException("Already registered: $logLabel")
      }
      val connectToAddress = InetSocketAddress(localHost, localPort)
      try {
        sshClient.remotePortForwarder.bind(
          forward,
          ConnectListenerForRemoteTunnels(sshClient.transport, connectToAddress, forward)
        )
      } catch (e: IOException) {
        // Wrapped, logged as a warning and thrown. The map stays unchanged, so the same pair can
        // be tried again.
        throw wrapIntoTunnelCreationException(e, logLabel)
      }
      forwardByRemoteAddress[forward] = connectToAddress
      SSHJ_LOG.debug("Created $logLabel")
    }
  }

  fun createWithRandomRemotePort(localHost: String, localPort: Int, remoteHost: String): Int {
    return forwardLock.withLock {
      val connectToAddress = InetSocketAddress(localHost, localPort)

      val logLabel = "remote tunnel for $ownerName: $localHost:${localPort} <== $remoteHost:<any free port>"
      SSHJ_LOG.debug("Creating $logLabel")

      val connectListener = ConnectListenerForRemoteTunnels(
        sshClient.transport,
        connectToAddress,
        RemotePortForwarder.Forward(remoteHost, Int.MIN_VALUE) // the forward bound by the server replaces this dummy value
      )
      val actualForward = try {
        // Port 0 asks the server to pick a free port, and the returned Forward carries that port;
        // for example, 0 is sent and 40123 comes back.
        sshClient.remotePortForwarder.bind(RemotePortForwarder.Forward(remoteHost, 0), connectListener)
      } catch (e: IOException) {
        throw wrapIntoTunnelCreationException(e, logLabel)
      }
      // The listener was built before the port was known, so it is pointed at the bound Forward
      // here, while the lock is still held.
      connectListener.forward = actualForward

      /* Now when we know the assigned port, register in the map */
      forwardByRemoteAddress[actualForward] = connectToAddress

      SSHJ_LOG.debug("Created $logLabel, chosen port is ${actualForward.port}")
      actualForward.port
    }
  }

  private fun wrapIntoTunnelCreationException(e: IOException, logLabel: String): SshTunnelCreationException {
    return SshTunnelCreationException("While creating $logLabel: ${e.message}", e).apply {
      SSHJ_LOG.warn(message, e)
    }
  }

  fun remove(remoteHost: String, remotePort: Int) {
    val remoteAddr = RemotePortForwarder.Forward(remoteHost, remotePort)
    // Only the map removal is locked. The server-side cancel below runs outside the lock, and only
    // for a forward that was registered.
    val localAddr = forwardLock.withLock {
      forwardByRemoteAddress.remove(remoteAddr)
    }
    localAddr?.also {
      sshClient.remotePortForwarder.cancel(remoteAddr)
      SSHJ_LOG.debug("Removed remote tunnel for $ownerName: ${it.address.hostAddress}:${it.port} <== $remoteHost:$remotePort")
    } ?: run {
      SSHJ_LOG.debug("Tried to remove non-existing remote tunnel for $ownerName: <host>:<port> <== $remoteHost:$remotePort")
    }
  }

  fun get(): List<String> {
    return forwardLock.withLock {
      forwardByRemoteAddress.entries. map {
        "${when (it.value.hostString) {
          "localhost", "", "127.0.0.1" -> ""
          else -> "${it.value.hostString}:"
        }}${it.value.port}:${it.key.address}:${it.key.port}"
      }.toList()
    }
  }
}
