/*
 * Program runner for Node.js configurations under the plain Run executor. Before starting, it
 * saves all open documents. Debuggable states start asynchronously, and their run content is shown
 * once the process is up. Any other state executes synchronously, and its content is returned as
 * an already-resolved promise.
 */
package com.intellij.javascript.nodejs.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.showRunContent
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration
import com.intellij.javascript.nodejs.debug.NodeDebuggableRunProfileState
import com.intellij.openapi.fileEditor.FileDocumentManager
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

class NodeRunProgramRunner : AsyncProgramRunner<RunnerSettings>() {
  /**
   * Accepts only the default Run executor combined with a NodeDebugRunConfiguration profile. Any
   * other executor or profile type is left to other runners.
   */
  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    return DefaultRunExecutor.EXECUTOR_ID == executorId && profile is NodeDebugRunConfiguration
  }

  override fun getRunnerId(): String = "node-js.run.program.runner"

  @Throws(ExecutionException::class)
  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor> {
    return Companion.execute(state, environment)
  }

  companion object {
    @Throws(ExecutionException::class)
    fun execute(state: RunProfileState, environment: ExecutionEnvironment): Promise<RunContentDescriptor> {
      // Unsaved editor changes are written to disk first, so the started process reads the current
      // files.
      FileDocumentManager.getInstance().saveAllDocuments()

      return if (state is NodeDebuggableRunProfileState) {
        // Passes a null configurator to the asynchronous path, so no debug configuration is
        // applied. Run content is shown only after that promise resolves.
        NodeDebuggableRunProfileState.execute(state, environment.project, environment.runProfile, null).then { showRunContent(it, environment) }
      }
      else {
        // For any other state, execute runs synchronously on the calling thread, and its
        // descriptor is wrapped in an already-resolved promise.
        Promises.resolvedPromise(showRunContent(state.execute(environment.executor, environment.runner), environment))
      }
    }
  }
}
