package com.intellij.ssh

import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.ssh.channels.ExecChannel
import com.intellij.ssh.process.SshExecProcess
import java.io.IOException

/**
 * Runs one command on the configured session.
 */
class ExecBuilder(sessionConfig: SessionConfig, val command: String) : AbstractProcessBuilder<ExecBuilder>(sessionConfig) {
  override fun getThis(): ExecBuilder = this

  @Throws(SshException::class)
  fun openChannel(): ExecChannel = service<SshConnectionService>().exec(sessionConfig, command, allocatePty)

  /**
   * With [inheritIO] the caller reads only stdout: stderr is drained to the debug log so the command never blocks on it.
   */
  @JvmOverloads
  @Throws(IOException::class)
  fun execute(inheritIO: Boolean = false): SshExecProcess {
    val channel = try {
      openChannel()
    }
    catch (e: SshException) {
      throw IOException(e.message, e)
    }
    if (inheritIO) {
      Thread({
        try {
          channel.errorStream.bufferedReader().forEachLine { LOG.debug("stderr of `$command`: $it") }
        }
        catch (e: IOException) {
          LOG.debug(e)
        }
      }, "SSH stderr of $command").apply { isDaemon = true }.start()
    }
    return SshExecProcess(channel)
  }

  private companion object {
    val LOG = logger<ExecBuilder>()
  }
}
