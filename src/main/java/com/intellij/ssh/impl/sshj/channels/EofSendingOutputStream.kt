/*
 * Closing this stream flushes pending bytes, sends one SSH EOF for the still-open channel, then
 * closes the wrapped stream; a lock and flag stop repeated or concurrent closes from sending EOF
 * twice.
 */
package com.intellij.ssh.impl.sshj.channels

import com.intellij.ssh.impl.sshj.writeEofPacket
import net.schmizz.sshj.connection.ConnectionException
import net.schmizz.sshj.connection.channel.Channel
import net.schmizz.sshj.transport.Transport
import java.io.FilterOutputStream
import java.io.OutputStream

internal class EofSendingOutputStream(
  private val sshjTransport: Transport,
  private val channel: Channel,
  stream: OutputStream
) : FilterOutputStream(stream) {
  private val closeMonitor = Any()

  private var eofSent = false

  /**
   * Passes the whole array straight through instead of FilterOutputStream's byte-by-byte default.
   */
  override fun write(b: ByteArray?, off: Int, len: Int) = out.write(b, off, len)

  override fun close() {
    synchronized(closeMonitor) {
      try {
        super.flush()
        if (channel.isOpen && !eofSent) {
          sshjTransport.writeEofPacket(channel)
          eofSent = true
        }
        super.close()
      }
      catch (ignore: ConnectionException) {
        // Ok, we might've sent EOF over a closed connection
      }
    }
  }
}
