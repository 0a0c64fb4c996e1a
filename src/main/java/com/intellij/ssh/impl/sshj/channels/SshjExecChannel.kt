/*
 * Exposes a running sshj command as an ExecChannel, adding its separate error stream and its exit
 * status.
 */
package com.intellij.ssh.impl.sshj.channels

import com.intellij.ssh.channels.ExecChannel
import com.intellij.ssh.impl.sshj.SshjSshConnection
import net.schmizz.sshj.connection.channel.direct.Session
import java.io.InputStream

internal class SshjExecChannel(
  sshjSshConnection: SshjSshConnection,
  private val command: Session.Command,
  override val hasPty: Boolean,
) : SshjSshChannel(sshjSshConnection, command), ExecChannel {
  /**
   * Taken once from the command when the channel is built.
   */
  override val errorStream: InputStream = command.errorStream

  /**
   * -1 until the server has sent the exit status.
   */
  override fun getExitStatus(): Int = command.exitStatus ?: -1
}
