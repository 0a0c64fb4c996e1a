package com.intellij.ssh

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.ssh.process.SshExecProcess
import java.io.IOException

/**
 * Runs a [GeneralCommandLine] on the remote side: in its work directory, with its environment and input file, and under
 * sudo when a sudo password provider is given.
 */
class ProcessBuilder(private val connectionBuilder: ConnectionBuilder, private val commandLine: GeneralCommandLine) {
  private var allocatePty = false
  private var sudoPasswordProvider: PasswordStringProvider? = null

  fun withAllocatePty(allocatePty: Boolean): ProcessBuilder = apply { this.allocatePty = allocatePty }

  fun withSudo(sudoPasswordProvider: PasswordStringProvider?): ProcessBuilder = apply { this.sudoPasswordProvider = sudoPasswordProvider }

  @Throws(IOException::class)
  fun start(): SshExecProcess {
    val passwordProvider = sudoPasswordProvider
    val runViaSudoInfo = passwordProvider?.let { RunViaSudoInfo.random() }
    val execBuilder = connectionBuilder.execBuilder(commandLine, true, runViaSudoInfo, allocatePty)
    if (runViaSudoInfo == null) return execBuilder.execute()
    val channel = try {
      interactWithSudoOverSsh(execBuilder.openChannel(), runViaSudoInfo, passwordProvider)
    }
    catch (e: SshException) {
      throw IOException(e.message, e)
    }
    return SshExecProcess(channel)
  }
}
