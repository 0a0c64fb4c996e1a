@file:JvmName("TunnelUtil")

package com.intellij.ssh.impl.sshj.tunnels

import com.intellij.ssh.impl.sshj.SSHJ_LOG
import com.intellij.ssh.impl.sshj.writeEofPacket
import net.schmizz.sshj.common.DisconnectReason
import net.schmizz.sshj.connection.channel.Channel
import net.schmizz.sshj.transport.Transport
import net.schmizz.sshj.transport.TransportException
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.net.SocketException

/**
 * True when the error, or one of its causes, is the connection going away rather than a fault.
 */
val Throwable.causedByConnectionLoss: Boolean
  get() = generateSequence(this) { it.cause.takeIf { cause -> cause !== it } }.any {
    it is SocketException || it is EOFException ||
    it is TransportException && it.disconnectReason == DisconnectReason.CONNECTION_LOST
  }

/**
 * Logs errors of tunnel threads: a lost connection at debug level, anything else as a warning.
 */
internal val threadSocketExceptionHandler = Thread.UncaughtExceptionHandler { thread, error ->
  if (error.causedByConnectionLoss) SSHJ_LOG.debug("${thread.name} finished: connection lost", error)
  else SSHJ_LOG.warn("Error in ${thread.name}", error)
}

/**
 * Carries the bytes of one tunnelled connection both ways between a local socket and an SSH channel until either side
 * ends (the remote side's end closes both; the local side's end sends EOF to the remote one). The channel is opened only after the socket, so a failing socket opens no channel.
 */
internal fun singleTunnelBroker(threadName: String, sshjTransport: Transport, socketFactory: () -> Socket, channelFactory: () -> Channel) {
  socketFactory().use { socket ->
    val channel = channelFactory()
    try {
      Thread({
        try {
          pump(socket.getInputStream(), channel.outputStream)
          if (channel.isOpen) sshjTransport.writeEofPacket(channel)
        }
        catch (e: IOException) {
          SSHJ_LOG.debug("$threadName: local to remote stopped: $e")
        }
      }, "$threadName: local to remote").apply {
        isDaemon = true
        start()
      }
      try {
        pump(channel.inputStream, socket.getOutputStream())
      }
      catch (e: IOException) {
        SSHJ_LOG.debug("$threadName: remote to local stopped: $e")
      }
    }
    finally {
      channel.close()
    }
  }
}

private fun pump(input: InputStream, output: OutputStream) {
  val buffer = ByteArray(32 * 1024)
  while (true) {
    val read = input.read(buffer)
    if (read < 0) return
    output.write(buffer, 0, read)
    output.flush()
  }
}
