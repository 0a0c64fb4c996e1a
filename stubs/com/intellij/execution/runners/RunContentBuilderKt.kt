// Stand-in for the host platform's showRunContent: shows a run's result as run content (here: a descriptor of its console and process, kept by the project's RunContentManager).
@file:JvmName("RunContentBuilderKt")

package com.intellij.execution.runners

import com.intellij.execution.ExecutionResult
import com.intellij.execution.ui.ExecutionConsoleEx
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentManager
import com.intellij.execution.ui.RunnerLayoutUi

fun showRunContent(executionResult: ExecutionResult?, environment: ExecutionEnvironment): RunContentDescriptor? {
  val processHandler = executionResult?.processHandler ?: return null
  processHandler.startNotify()
  val descriptor = RunContentDescriptor(executionResult.executionConsole, processHandler, null, environment.runProfile.name)
  // A console that lays out its own tabs builds them in the run window.
  (executionResult.executionConsole as? ExecutionConsoleEx)?.let { console -> descriptor.runnerLayoutUi = RunnerLayoutUi().also { console.buildUi(it) } }
  environment.executor?.let { RunContentManager.getInstance(environment.project).showRunContent(it, descriptor) }
  return descriptor
}
