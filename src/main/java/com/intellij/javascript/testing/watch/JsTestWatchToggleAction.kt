/*
 * Toggle action that switches watch mode for the current test run through the first
 * JsTestWatchProvider extension whose configuration class matches. Every entry point builds a
 * Context from the event's execution environment, pairing the run configuration with its provider.
 * update hides the action when no Context exists, because isSelected and setSelected throw without
 * one. Turning watch on restarts the environment, either at once if the process has ended or after
 * it ends. Turning it off lets the current test run finish and then destroys the process.
 */
package com.intellij.javascript.testing.watch

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsAdapter
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ExecutionDataKeys
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware
import com.intellij.util.ObjectUtils
import icons.JavaScriptLanguageIcons

internal class JsTestWatchToggleAction: ToggleAction(
  JavaScriptBundle.messagePointer("js.testing.autoWatch.action.name"),
  JavaScriptLanguageIcons.Testing.TestRunnerWatch
), DumbAware {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    return requireContext(e).isWatchEnabled
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    requireContext(e).setWatchedEnabled(state)
    if (state) {
      // Without an environment or a process handler there is nothing to restart, so only the
      // provider flag changes.
      val executionEnvironment = e.getData(ExecutionDataKeys.EXECUTION_ENVIRONMENT) ?: return
      val processHandler = e.getData(LangDataKeys.RUN_CONTENT_DESCRIPTOR)
        ?.processHandler ?: return
      if (processHandler.isProcessTerminated) {
        ExecutionUtil.restart(executionEnvironment)
      }
      else {
        // The listener restarts the environment after the running process terminates, so the next
        // run starts with watch enabled.
        processHandler.addProcessListener(object : ProcessAdapter() {
          override fun processTerminated(event: ProcessEvent) {
            ExecutionUtil.restart(executionEnvironment)
          }
        })
      }
    }
    else {
      val descriptor = e.getData(LangDataKeys.RUN_CONTENT_DESCRIPTOR)
      // A missing process, an already terminated one, or no project leaves nothing to stop.
      val processHandler = descriptor?.processHandler ?: return
      val project = e.project
      if (processHandler.isProcessTerminated || project == null) return
      // stop the running process once the current test run has finished
      project.messageBus.connect(descriptor).subscribe(
        SMTRunnerEventsListener.TEST_STATUS,
        object : SMTRunnerEventsAdapter() {
          override fun onTestingFinished(testsRoot: SMTestProxy.SMRootTestProxy) {
            // Test runs of other processes also publish on this topic, so only this run's handler
            // is destroyed.
            if (testsRoot.handler == processHandler) {
              processHandler.destroyProcess()
            }
          }
        }
      )
    }
  }

  override fun update(e: AnActionEvent) {
    val context = getContext(e)
    if (context == null) {
      e.getPresentation().setEnabledAndVisible(false)
    }
    else {
      super.update(e)
    }
  }

  private fun requireContext(e: AnActionEvent): Context<*> {
    return getContext(e) ?: throw IllegalStateException("No provider found")
  }

  private fun getContext(e: AnActionEvent): Context<*>? {
    val runProfile = e.getData(ExecutionDataKeys.EXECUTION_ENVIRONMENT)
      ?.runProfile
    val runConfiguration = runProfile as? RunConfiguration ?: return null
    // Returns the first non-null Context over the registered providers, or null when no provider's
    // class matches the configuration.
    return JsTestWatchProvider.EP_NAME.computeSafeIfAny {
      createIfMatched(runConfiguration, it)
    }
  }

  private fun <T : RunConfiguration> createIfMatched(
    runConfiguration: RunConfiguration,
    provider: JsTestWatchProvider<T>
  ): Context<T>? {
    // tryCast returns null unless the configuration is an instance of the provider's class, which
    // keeps Context<T> consistent with the provider.
    val matched = ObjectUtils.tryCast(runConfiguration, provider.getRunConfigurationClass())
    return if (matched != null) Context<T>(matched, provider) else null
  }

  private class Context<T : RunConfiguration>(
    private val runConfiguration: T,
    private val provider: JsTestWatchProvider<T>
  ) {
    val isWatchEnabled: Boolean
      get() = provider.isWatchEnabled(runConfiguration)

    fun setWatchedEnabled(enabled: Boolean) {
      provider.setWatchEnabled(runConfiguration, enabled)
    }
  }
}
