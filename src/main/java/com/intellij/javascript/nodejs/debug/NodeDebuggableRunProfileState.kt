/*
 * Starts node for a run profile and yields its execution result as a promise; the companion's
 * static execute forwards straight to the state's own execute, so both entry points behave alike.
 */
package com.intellij.javascript.nodejs.debug

import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.openapi.project.Project
import org.jetbrains.concurrency.Promise

/**
 * A run profile state that starts node, for running or, with a debug configurator, for debugging.
 */
interface NodeDebuggableRunProfileState : RunProfileState {
  @Throws(ExecutionException::class)
  fun execute(configurator: CommandLineDebugConfigurator?): Promise<ExecutionResult>

  companion object {
    // JvmStatic lets Java callers write NodeDebuggableRunProfileState.execute(...) without going
    // through Companion.
    @JvmStatic
    @Throws(ExecutionException::class)
    fun execute(state: NodeDebuggableRunProfileState,
                project: Project,
                runProfile: RunProfile,
                configurator: CommandLineDebugConfigurator?): Promise<ExecutionResult> {
      // The result is whatever the state's own execute returns for the same configurator.
      return state.execute(configurator)
    }
  }
}
