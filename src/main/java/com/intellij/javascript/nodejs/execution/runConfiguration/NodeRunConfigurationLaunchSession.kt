/*
 * Base class for the per-launch hooks an extension returns: adding Node options to the target run,
 * contributing run and debug actions, and reacting once the process exists. Every default does
 * nothing or returns an empty list.
 */
package com.intellij.javascript.nodejs.execution.runConfiguration

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessHandler
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.openapi.actionSystem.AnAction

open class NodeRunConfigurationLaunchSession {
  @Throws(ExecutionException::class)
  open fun addNodeOptionsTo(targetRun: NodeTargetRun) {
  }

  open fun getRunDebugActions(): List<AnAction> = listOf()

  open fun onProcessCreated(processHandler: ProcessHandler) {
  }
}
