/*
 * Manages SSH local port forwardings for one SSH client, keyed by the local socket address each
 * forwarding listens on. Creating a forwarding binds a ServerSocket, either to the given port or
 * to a free port chosen by the OS with retries. It then records the parameters and a
 * LocalTunnelServer in the map and starts the server, which keeps the socket open. One lock guards
 * the map, and remove and close wait for servers to finish only after releasing it.
 */
package com.intellij.ssh.impl.sshj.tunnels

import com.google.common.net.HostAndPort
import com.intellij.ssh.SshTunnelAlreadyRegisteredException
import com.intellij.ssh.SshTunnelCreationException
import com.intellij.ssh.impl.sshj.SSHJ_LOG
import java.io.Closeable
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.HashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.connection.channel.direct.Parameters

class LocalForwarderCollection(private val sshClient: SSHClient,
                               private val ownerName: String) : Closeable {
  /**
   * Pairs each forwarding's parameters with its server, so get() and getLocalAddressForRemotePort
   * read only the parameters.
   */
  private val forwardersByLocalAddress = HashMap<InetSocketAddress, Pair<Parameters, LocalTunnelServer>>()
  private val forwardersLock = ReentrantLock()

  fun create(localHost: String, localPort: Int, remoteHost: String, remotePort: Int) = create(
    InetAddress.getByName(localHost), localPort, remoteHost, remotePort
  )

  fun create(localHost: InetAddress, localPort: Int, remoteHost: String, remotePort: Int) =
    forwardersLock.withLock {
      val logLabel = "local tunnel for $ownerName: $localHost:$localPort ==> $remoteHost:$remotePort"

      SSHJ_LOG.debug("Creating $logLabel")

      val params = Parameters(localHost.hostAddress, localPort, remoteHost, remotePort)
      val localSocketAddress = InetSocketAddress(localHost, localPort)

      // This catches duplicates only within this collection; a port held by another process fails
      // at bind instead and surfaces as SshTunnelCreationException.
      if (forwardersByLocalAddress.containsKey(localSocketAddress)) {
        throw SshTunnelAlreadyRegisteredException("Already registered: $logLabel")
      }

      // The socket stays open for the forwarder; it is closed only when binding fails.
      ServerSocket().let {
        try {
          it.reuseAddress = true
          it.bind(InetSocketAddress(params.localHost, params.localPort))

          initializeForwarder(params, it, localSocketAddress)
        }
        catch (e: IOException) {
          // use closes the unbound socket and then lets the wrapped exception propagate; withLock
          // still releases the lock.
          it.use { throw wrapIntoTunnelCreationException(e, logLabel) }
        }
      }

      SSHJ_LOG.debug("Created $logLabel")
    }

  fun createForFreePort(localHost: String, remoteHost: String, remotePort: Int): Int = createForFreePort(
    InetAddress.getByName(localHost), remoteHost, remotePort
  )

  fun createForFreePort(localHost: InetAddress, remoteHost: String, remotePort: Int): Int =
    forwardersLock.withLock {
      val logLabel = "local tunnel for $ownerName: $localHost:<any free port> ==> $remoteHost:$remotePort"

      SSHJ_LOG.debug("Creating $logLabel")

      var lastException: Throwable? = null

      // Binding to port 0 lets the OS pick the port; if that port is already a key in this
      // collection, the socket is closed and another attempt is made, up to ten in all.
      for (attempt in 0 until 10) {
        ServerSocket().let {
          try {
            it.reuseAddress = true
            it.bind(InetSocketAddress(localHost, 0))

            val localSocketAddress = InetSocketAddress(localHost, it.localPort)
            if (!forwardersByLocalAddress.containsKey(localSocketAddress)) {
              val params = Parameters(localSocketAddress.hostString, localSocketAddress.port, remoteHost, remotePort)

              initializeForwarder(params, it, localSocketAddress)

              SSHJ_LOG.debug("Created $logLabel, chosen port is ${localSocketAddress.port}")

              // This is a non-local return, allowed because withLock is inline, and the lock is
              // still released on the way out.
              return localSocketAddress.port
            }
            it.close()
          }
          catch (e: IOException) {
            // The socket is closed and the wrapped failure is kept, but the loop goes on to the
            // next attempt.
            it.use { lastException = wrapIntoTunnelCreationException(e, logLabel) }
          }
        }
      }

      // This is reached only after all ten attempts fail, and it rethrows the most recently
      // recorded bind failure.
      throw lastException!!
    }

  private fun wrapIntoTunnelCreationException(it: IOException, logLabel: String): SshTunnelCreationException {
    val errorMessage = "Failed to create $logLabel: ${it.message}"
    SSHJ_LOG.warn(errorMessage, it)
    return SshTunnelCreationException(errorMessage, it)
  }

  private fun initializeForwarder(params: Parameters,
                                  serverSocket: ServerSocket,
                                  localSocketAddress: InetSocketAddress) {
    val forwarder = LocalTunnelServer(sshClient.connection, params, serverSocket, ownerName)
    // The entry is registered before start, so the server is already visible to remove and close
    // while it runs.
    forwardersByLocalAddress[localSocketAddress] = Pair(params, forwarder)
    forwarder.start()
  }

  fun get() = forwardersLock.withLock {
    forwardersByLocalAddress.values
      .asSequence()
      .map { it.first }
      .map { "${
        when (it.localHost) {
          "localhost", "", "127.0.0.1" -> ""
          else -> "${it.localHost}:"
        }
      }${it.localPort}:${it.remoteHost}:${it.remotePort}" }
      .toMutableList()
  }

  fun remove(localHost: String, localPort: Int) = remove(InetAddress.getByName(localHost), localPort)

  fun remove(localHost: InetAddress, localPort: Int) {
    val localSocketAddress = InetSocketAddress(localHost, localPort)
    // Only the map removal holds the lock, so stopping and awaiting the server does not block
    // other calls.
    val forwarder = forwardersLock.withLock { forwardersByLocalAddress.remove(localSocketAddress) }?.second
    val logLabel = "local tunnel for $ownerName: $localHost:$localPort ==>"
    if (forwarder != null) {
      forwarder.stop()
      forwarder.await()
      val params = forwarder.params
      SSHJ_LOG.debug("Removed $logLabel ${params.remoteHost}:${params.remotePort}")
    }
    else {
      SSHJ_LOG.debug("Tried to remove non-existing $logLabel <host>:<port>")
    }
  }

  /**
   * The remote host is ignored; when several tunnels share the remote port, which one is returned
   * depends on HashMap iteration order.
   */
  fun getLocalAddressForRemotePort(remotePort: Int): HostAndPort? {
    return forwardersLock.withLock {
      forwardersByLocalAddress.values
        .asSequence()
        .map { it.first }
        .filter { it.remotePort == remotePort }
        .map { HostAndPort.fromParts(it.localHost, it.localPort) }
        .firstOrNull()
    }
  }

  override fun close() {
    forwardersLock.withLock {
      // The values are copied to a list before clear(), because the live values view would be
      // empty afterwards.
      forwardersByLocalAddress.values.asSequence().map { it.second }.toList().apply {
        forwardersByLocalAddress.clear()
        forEach { it.stop() }
      }
    }.forEach { it.await() }
  }
}
