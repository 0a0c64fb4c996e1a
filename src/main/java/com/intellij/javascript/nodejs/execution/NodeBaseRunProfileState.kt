/*
 * Starts a Node.js process off the UI thread and reports the outcome through a promise.
 * Implementors provide startProcess and createExecutionResult. execute and executeUnderProgress
 * differ only in where the work runs: a pooled thread, or a cancellable background task with a
 * title. Both delegate to runInBackground. It calls startProcess on the worker thread and then
 * builds the execution result on the UI thread.
 */
package com.intellij.javascript.nodejs.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.process.ProcessHandler
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.nodejs.debug.NodeDebuggableRunProfileState
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.AppExecutorUtil
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

interface NodeBaseRunProfileState : NodeDebuggableRunProfileState {

  @Throws(ExecutionException::class)
  fun startProcess(configurator: CommandLineDebugConfigurator?): ProcessHandler

  fun createExecutionResult(processHandler: ProcessHandler): ExecutionResult

  /**
   * Returns the promise at once. The promise is settled later by runInBackground.
   */
  override fun execute(configurator: CommandLineDebugConfigurator?): Promise<ExecutionResult> {
    val promise = AsyncPromise<ExecutionResult>()
    // Runs on a pooled application thread with no progress UI.
    AppExecutorUtil.getAppExecutorService().execute { runInBackground(this, configurator, promise) }
    return promise
  }

  companion object {

    /**
     * Same flow as execute, but the start shows as a cancellable background task titled with the
     * run profile's name.
     */
    fun NodeBaseRunProfileState.executeUnderProgress(project: Project,
                                                     runProfile: RunProfile,
                                                     configurator: CommandLineDebugConfigurator?): Promise<ExecutionResult> {
      val promise = AsyncPromise<ExecutionResult>()
      val title = JavaScriptBundle.message("node.execution.starting.process.progress.title", runProfile.name)
      ProgressManager.getInstance().run(object : Task.Backgroundable(project, title, true) {
                                          override fun run(indicator: ProgressIndicator) {
                                            runInBackground(this@executeUnderProgress, configurator, promise)
                                          }
                                        })
      return promise
    }

    /**
     * Settles the promise exactly one way. If startProcess throws any Exception, the promise is
     * rejected with that exception.
     */
    private fun runInBackground(profileState: NodeBaseRunProfileState,
                                configurator: CommandLineDebugConfigurator?,
                                promise: AsyncPromise<ExecutionResult>) {
      try {
        val processHandler = profileState.startProcess(configurator)
        // startProcess runs on the worker thread, while createExecutionResult is deferred to the
        // UI thread via invokeLater. The promise resolves only after the result is built there.
        ApplicationManager.getApplication().invokeLater { promise.setResult(profileState.createExecutionResult(processHandler)) }
      }
      catch (e: Exception) {
        promise.setError(e)
      }
    }
  }
}
