package com.intellij.ssh.process

import com.intellij.ssh.channels.ShellChannel
import java.io.InputStream

/**
 * A shell has no separate error stream: it runs under a PTY, or writes its errors to the output.
 */
class SshShellProcess(channel: ShellChannel) : SshProcess<ShellChannel>(channel) {
  override fun getErrorStream(): InputStream = InputStream.nullInputStream()

  fun setPtySize(col: Int, row: Int, wp: Int, hp: Int) = channel.setPtySize(col, row, wp, hp)
}
