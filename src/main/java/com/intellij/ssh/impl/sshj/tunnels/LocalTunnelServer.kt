/*
 * Forwards local TCP clients to a remote host over an SSH connection. One daemon thread accepts
 * clients on the given server socket. For each client it opens a direct-tcpip channel and hands
 * the socket and the channel to singleTunnelBroker on a separate daemon thread. Callers run
 * start() once, may call stop(), and can call await() to join the thread. When serving ends, the
 * server socket is closed and every tunnel thread is interrupted and joined.
 */
package com.intellij.ssh.impl.sshj.tunnels

import com.intellij.openapi.application.ApplicationManager
import com.intellij.ssh.SshTunnelListener
import com.intellij.ssh.impl.sshj.SSHJ_LOG
import net.schmizz.sshj.common.SSHPacket
import net.schmizz.sshj.connection.Connection
import net.schmizz.sshj.connection.channel.direct.AbstractDirectChannel
import net.schmizz.sshj.connection.channel.direct.Parameters
import java.net.ServerSocket
import java.net.SocketException

/**
 * This thread will accept new connections on local server socket, create local tunnel channels from SSH connection and
 * broker data between the local socket and the remote tunnel channel until socket is closed
 */
internal class LocalTunnelServer(private val conn: Connection,
                                 val params: Parameters,
                                 private val serverSocket: ServerSocket,
                                 private val ownerName: String) {
    /**
     * Tunnel threads for the accepted clients. Only the accept thread uses this list: it drops
     * finished threads on each accept, then interrupts and joins the rest when serving ends.
     */
    private val activeLocalTunnels = ArrayList<Thread>()

    private val serverSocketLogName = "for $ownerName: Local ${params.localHost}:${params.localPort} ==> Remote ${params.remoteHost}:${params.remotePort}"

    private val thread: Thread = Thread { serve() }.also {
        it.isDaemon = true
        it.name = "SSHJ local tunnel server $serverSocketLogName"
        it.uncaughtExceptionHandler = threadSocketExceptionHandler
    }

    private fun serve() {
        try {
            // stop() closes the socket, so the loop also ends when the interrupt arrives while
            // accept() is blocked.
            while (!thread.isInterrupted && !serverSocket.isClosed) {
                val socket = try {
                    serverSocket.accept()
                } catch (e: SocketException) {
                    // Either way the loop ends. Only an exception not caused by stop() (which
                    // interrupts and then closes the socket) is logged as a warning.
                    if (thread.isInterrupted && serverSocket.isClosed) {
                        break
                    } else {
                        SSHJ_LOG.warn("Error from ${thread.name} while accepting new local tunnel connection", e)
                        break
                    }
                }
                try {
                    val socketLogName = "for $ownerName: Local client ${socket.remoteSocketAddress} ==> Local server ${params.localHost}:${params.localPort} ==> Remote server ${params.remoteHost}:${params.remotePort}"
                    SSHJ_LOG.debug("Got connection in $socketLogName")
                    activeLocalTunnels.removeIf { !it.isAlive }
                    // The open request carries the remote host and port to connect to, followed by
                    // the local host and port as the originator.
                    val channel = object : AbstractDirectChannel(conn, "direct-tcpip") {
                        override fun buildOpenReq(): SSHPacket = super.buildOpenReq()
                            .putString(params.remoteHost)
                            .putUInt32((params.remotePort).toLong())
                            .putString(params.localHost)
                            .putUInt32((params.localPort).toLong())
                    }
                    val threadName = "SSHJ local tunnel $socketLogName"
                    Thread {
                        // channel.open() runs inside the new thread, so a slow or failing open
                        // does not block the accept loop.
                        singleTunnelBroker(threadName, conn.transport, { socket }, {
                            channel.open()
                            channel
                        })
                    }.also {
                        activeLocalTunnels += it
                        it.isDaemon = true
                        it.name = threadName
                        // An uncaught failure in one tunnel is published to SshTunnelListener
                        // subscribers with the local port, then passed to the shared handler.
                        it.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { th, exc ->
                            ApplicationManager.getApplication().messageBus.syncPublisher(SshTunnelListener.TOPIC).onError(params.localPort, exc)
                            threadSocketExceptionHandler.uncaughtException(th, exc)
                        }
                    }.start()
                } catch (e: Exception) {
                    // Closes the accepted socket before rethrowing, so a client whose tunnel could
                    // not be set up is disconnected.
                    socket.use { throw e }
                }
            }
        } catch (e: InterruptedException) {
            assert(!thread.isInterrupted)
        } finally {
            try {
                serverSocket.close()
            } catch (e: SocketException) {
                SSHJ_LOG.warn("Error from ${thread.name} while was closing $serverSocket", e)
            }
            activeLocalTunnels.forEach(Thread::interrupt)
            // Clears this thread's interrupt flag so the joins below can wait instead of throwing
            // at once; the flag is restored afterwards.
            val wasInterrupted = Thread.interrupted()
            try {
                activeLocalTunnels.forEach(Thread::join)
            } catch (ignored: InterruptedException) {
            }
            if (wasInterrupted) Thread.currentThread().interrupt()
            SSHJ_LOG.debug("Finished ${thread.name}")
        }
    }

    fun start() {
        thread.start()
    }

    fun stop() {
        // Interrupts first, then closes the socket, which makes a blocked accept() throw a
        // SocketException.
        serverSocket.use { thread.interrupt() }
    }

    fun await() {
        thread.join()
    }
}
