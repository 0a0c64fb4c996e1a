// Stand-in for the host platform's showRunContent: shows a run's result as run content (here: a descriptor of its process).
@file:JvmName("RunContentBuilderKt")

package com.intellij.execution.runners

import com.intellij.execution.ExecutionResult
import com.intellij.execution.ui.RunContentDescriptor

fun showRunContent(executionResult: ExecutionResult?, environment: ExecutionEnvironment): RunContentDescriptor? {
  val processHandler = executionResult?.processHandler ?: return null
  processHandler.startNotify()
  return RunContentDescriptor(processHandler, environment.runProfile.name)
}
