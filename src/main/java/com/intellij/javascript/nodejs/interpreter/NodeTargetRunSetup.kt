/*
 * Base for preparing a Node.js run on a target environment. Subclasses must build the command line
 * and may override environment setup, PATH adjustment and process-handler creation.
 */
package com.intellij.javascript.nodejs.interpreter

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetedCommandLine
import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.util.PathMapper

/**
 * request is open, so subclasses may override it with a narrower property. pathMapper may be null.
 */
abstract class NodeTargetRunSetup(open val request: TargetEnvironmentRequest,
                                  val pathMapper: PathMapper?) {
  abstract fun configureCommandLine(targetRun: NodeTargetRun)

  /**
   * Copies each entry of envData.envs into the builder as given.
   */
  open fun configureEnvironment(commandLineBuilder: TargetedCommandLineBuilder, envData: EnvironmentVariablesData) {
    for ((key, value) in envData.envs) {
      commandLineBuilder.addEnvironmentVariable(key, value)
    }
  }

  /**
   * PATH stays unchanged unless a subclass overrides this.
   */
  open fun prependNodeDirToPATH(commandLineBuilder: TargetedCommandLineBuilder, envData: EnvironmentVariablesData) {
    // no-op by default
  }

  open fun createProcessHandler(run: NodeTargetRun,
                                process: Process,
                                commandLine: TargetedCommandLine,
                                environment: TargetEnvironment): KillableProcessHandler {
    // Delegates to the run's default handler creation, so subclasses override this only when they
    // need a different handler.
    return run.createProcessHandlerByDefault(process, commandLine, environment)
  }
}
