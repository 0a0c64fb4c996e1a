/*
 * Runs an ExecChannel as a Process whose error stream is the remote stderr.
 */
package com.intellij.ssh.process

import com.intellij.ssh.channels.ExecChannel
import java.io.InputStream

class SshExecProcess(channel: ExecChannel) : SshProcess<ExecChannel>(channel) {
  override fun getErrorStream(): InputStream = channel.errorStream
}
