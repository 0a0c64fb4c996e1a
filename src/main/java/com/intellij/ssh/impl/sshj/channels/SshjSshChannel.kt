/*
 * Base for channel wrappers: exposes the sshj channel's input stream, an EOF-sending output stream
 * and the connection as session. Closing is one-shot and asynchronous: the first close call moves
 * the state from 0 to 1, the real close runs on the application executor, and the state ends at 2
 * whatever the outcome.
 */
package com.intellij.ssh.impl.sshj.channels

import com.google.common.net.HostAndPort
import com.intellij.ssh.SshSession
import com.intellij.ssh.channels.SshChannel
import com.intellij.ssh.impl.sshj.SSHJ_LOG
import com.intellij.ssh.impl.sshj.SshjSshConnection
import com.intellij.ssh.impl.sshj.hexId
import com.intellij.ssh.impl.sshj.tunnels.causedByConnectionLoss
import com.intellij.util.ExceptionUtil
import com.intellij.util.concurrency.AppExecutorUtil
import net.schmizz.sshj.connection.channel.Channel
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger

internal abstract class SshjSshChannel(
  sshConnection: SshjSshConnection,
  private val channel: Channel
) : SshChannel {
  protected val sshConnection: SshjSshConnection = sshConnection
  
  /**
   * 0 means open, 1 means close requested but not finished, 2 means the close attempt is done.
   */
  private val disconnectionState = AtomicInteger(0)

  override val inputStream: InputStream = channel.getInputStream()

  override val outputStream: OutputStream =
    EofSendingOutputStream(sshConnection.sshjBackend.transport, channel, channel.getOutputStream())

  override val sshSession: SshSession = sshConnection

  override fun close() {
    if (!disconnectionState.compareAndSet(0, 1)) return

    AppExecutorUtil.getAppExecutorService()
      .execute {
        try {
          channel.close()
        }
        catch (e: IOException) {
          // Connection loss and timeouts are expected while closing and are logged at info level;
          // other IO errors are logged as errors.
          if (e.causedByConnectionLoss || ExceptionUtil.causedBy(e, TimeoutException::class.java)) {
            SSHJ_LOG.info("Error while closing $channel", e)
          }
          else {
            SSHJ_LOG.error("Error while closing $channel", e)
          }
        }
        finally {
          disconnectionState.set(2)
        }
      }
  }

  override fun isClosed(): Boolean = !channel.isOpen

  /**
   * Still counts as connected while a requested close is pending, even if the channel already
   * reports closed.
   */
  override fun isConnected(): Boolean = channel.isOpen || disconnectionState.get() == 1

  override fun getLocalTunnel(remotePort: Int): HostAndPort? = sshConnection.getLocalTunnel(remotePort)

  override fun getExitStatus(): Int = error("Called exitStatus() of non-exec channel")

  override fun toString(): String =
    "Channel@${hexId(this)} id ${channel.getID()}, remote id ${channel.recipient} for $sshConnection"
}
