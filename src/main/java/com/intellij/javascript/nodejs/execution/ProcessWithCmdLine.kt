/*
 * Pairs a killable process handler with the targeted command line that started it. It keeps the
 * target environment private, using it only to render that command line as text.
 */
package com.intellij.javascript.nodejs.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetedCommandLine
import com.intellij.openapi.diagnostic.Logger

/**
 * Combination of a process handler and a command line object that was
 * used to start the process.
 */
class ProcessWithCmdLine(
  val processHandler: KillableProcessHandler,
  val commandLine: TargetedCommandLine,
  private val environment: TargetEnvironment,
) {
  val commandLinePresentation: String
    get() = commandLine.getCommandPresentation(environment)

  fun buildGeneralCommandLine(): GeneralCommandLine {
    // Blocks while the command parts are collected. On an ExecutionException the error is logged
    // and an empty GeneralCommandLine is returned instead of throwing, so callers must handle a
    // command with no parts.
    try {
      val line = GeneralCommandLine(commandLine.collectCommandsSynchronously())
      line.setWorkDirectory(commandLine.workingDirectory)
      return line
    }
    catch (e: ExecutionException) {
      LOG.error(e)
      return GeneralCommandLine()
    }
  }

  companion object {
    private val LOG = Logger.getInstance(ProcessWithCmdLine::class.java)
  }
}
