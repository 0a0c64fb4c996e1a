package com.intellij.ssh

import com.intellij.ssh.channels.ExecChannel
import com.intellij.ssh.channels.ShellChannel
import com.intellij.ssh.channels.SftpChannel
import com.intellij.ssh.channels.SshChannel

/**
 * A session that opens channels; a refused channel is reported as [ChannelSshTransportException].
 */
interface SshSessionChannelFactory : SshSession {
  @Throws(SshException::class)
  fun <R : SshChannel> openChannel(channelCreator: SshSessionChannelFactory.() -> R): R

  fun exec(command: String, allocatePty: Boolean): ExecChannel

  fun shell(config: ShellChannelConfig): ShellChannel

  fun sftp(config: SftpChannelConfig): SftpChannel
}
