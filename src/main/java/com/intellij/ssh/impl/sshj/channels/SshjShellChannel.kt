/*
 * Shell channel that starts a remote shell when constructed and uses it for PTY resizing and exit
 * status.
 */
package com.intellij.ssh.impl.sshj.channels

import com.intellij.ssh.channels.ShellChannel
import com.intellij.ssh.impl.sshj.SshjSshConnection
import net.schmizz.sshj.connection.channel.direct.Session
import net.schmizz.sshj.connection.channel.direct.SessionChannel

internal class SshjShellChannel(
  sshjSshConnection: SshjSshConnection,
  channel: Session
) : SshjSshChannel(sshjSshConnection, channel), ShellChannel {
  private val shell = channel.startShell()

  /**
   * Reports -1 when the shell isn't a SessionChannel or its exit status is still null.
   */
  override fun getExitStatus(): Int = (shell as? SessionChannel)?.exitStatus ?: -1

  override fun setPtySize(col: Int, row: Int, wp: Int, hp: Int) {
    shell.changeWindowDimensions(col, row, wp, hp)
  }
}
