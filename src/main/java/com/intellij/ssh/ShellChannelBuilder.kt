/*
 * Opens SSH shell channels for a session config. openChannel asks the SshConnectionService for a
 * shell with the builder's PTY flag and a timeout in seconds, and execute wraps that channel in an
 * SshShellProcess.
 */
package com.intellij.ssh

import com.intellij.openapi.components.service
import com.intellij.ssh.channels.ShellChannel
import com.intellij.ssh.process.SshShellProcess
import java.util.concurrent.TimeUnit

class ShellChannelBuilder(sessionConfig: SessionConfig) : AbstractProcessBuilder<ShellChannelBuilder>(sessionConfig) {

  /**
   * Returns this so the inherited fluent setters keep the ShellChannelBuilder type.
   */
  override fun getThis(): ShellChannelBuilder  = this

  @JvmOverloads
  @Throws(SshException::class)
  fun execute(timeoutInSeconds: Int = 0): SshShellProcess {
    return SshShellProcess(openChannel(timeoutInSeconds))
  }

  @JvmOverloads
  @Throws(SshException::class)
  fun openChannel(timeoutInSeconds: Int = 0): ShellChannel {
    return service<SshConnectionService>()
      .shell(sessionConfig, ShellChannelConfig(allocatePty, timeoutInSeconds, TimeUnit.SECONDS))
  }
}
