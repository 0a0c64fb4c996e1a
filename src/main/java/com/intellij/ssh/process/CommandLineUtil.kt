package com.intellij.ssh.process

import com.intellij.execution.configurations.GeneralCommandLine

object CommandLineUtil {
  /**
   * Prefixes [command] with `env NAME=value ...` for the variables set on [commandLine], each quoted for a POSIX shell.
   * Without variables the command is returned unchanged.
   */
  @JvmStatic
  fun addEnvCommand(commandLine: GeneralCommandLine, command: String): String {
    val environment = commandLine.environment
    if (environment.isEmpty()) return command
    return "env " + environment.entries.joinToString(" ") { (name, value) ->
      com.intellij.execution.CommandLineUtil.posixQuote("$name=$value")
    } + " " + command
  }
}
