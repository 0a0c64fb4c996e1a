/*
 * Combines several launch sessions into one by forwarding each call to every session in list
 * order.
 */
package com.intellij.javascript.nodejs.execution.runConfiguration

import com.intellij.execution.process.ProcessHandler
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.openapi.actionSystem.AnAction

class NodeRunConfigurationCompositeLaunchSession(
  private val launchSessions: List<NodeRunConfigurationLaunchSession>,
) : NodeRunConfigurationLaunchSession() {
  override fun addNodeOptionsTo(targetRun: NodeTargetRun) {
    for (session in launchSessions) {
      session.addNodeOptionsTo(targetRun)
    }
  }

  /**
   * Concatenates each session's actions, in list order, into a new mutable list. With no sessions
   * the result is an empty list.
   */
  override fun getRunDebugActions(): List<AnAction> =
    launchSessions.flatMapTo(mutableListOf(), NodeRunConfigurationLaunchSession::getRunDebugActions)

  override fun onProcessCreated(processHandler: ProcessHandler) {
    launchSessions.forEach { it.onProcessCreated(processHandler) }
  }
}
