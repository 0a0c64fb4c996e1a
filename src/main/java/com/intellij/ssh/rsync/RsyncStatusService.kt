package com.intellij.ssh.rsync

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.util.ExecUtil
import com.intellij.ssh.SshBundle

/**
 * Checks rsync settings.
 */
object RsyncStatusService {
  private const val TIMEOUT_MS = 10_000

  /**
   * Null when the settings are usable, else a message saying what is wrong. Options are comma-separated and each must be an
   * option (start with '-'). With [toCheck] the rsync and ssh executables are also run (`--version`, `-V`).
   */
  @JvmStatic
  fun validateRsyncCommand(rsyncPath: String, options: String?, shellPath: String, toCheck: Boolean): String? {
    if (rsyncPath.isBlank()) return SshBundle.message("rsync.validation.rsync.path.empty")
    if (shellPath.isBlank()) return SshBundle.message("rsync.validation.shell.path.empty")
    val badOption = options.orEmpty().split(',').map { it.trim() }.firstOrNull { it.isNotEmpty() && !it.startsWith("-") }
    if (badOption != null) return SshBundle.message("rsync.validation.bad.option", badOption)
    if (toCheck) {
      runAndCheck(GeneralCommandLine(rsyncPath, "--version"))?.let { return SshBundle.message("rsync.validation.rsync.failed", rsyncPath, it) }
      runAndCheck(GeneralCommandLine(shellPath, "-V"))?.let { return SshBundle.message("rsync.validation.shell.failed", shellPath, it) }
    }
    return null
  }

  private fun runAndCheck(commandLine: GeneralCommandLine): String? =
    try {
      val output = ExecUtil.execAndGetOutput(commandLine, TIMEOUT_MS)
      if (output.exitCode == 0) null else output.stderr.ifBlank { output.stdout }.trim().ifEmpty { "exit code ${output.exitCode}" }
    }
    catch (e: Exception) {
      e.message ?: e.toString()
    }
}
