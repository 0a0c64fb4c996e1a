package com.intellij.docker.before

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.actionSystem.AnAction
import javax.swing.Icon
import javax.swing.JComponent

/**
 * A copy of a run's descriptor whose content stays out of the Run window: the Docker deployment
 * shows in Services instead.
 */
class DockerBeforeRunRunnerCompanionWithHiddenContentDescriptorClosure(
  executionConsole: ExecutionConsole?,
  processHandler: ProcessHandler?,
  component: JComponent?,
  displayName: String?,
  icon: Icon?,
  restartActions: Array<AnAction>?,
) : RunContentDescriptor(executionConsole, processHandler, component, displayName, icon, null, restartActions) {
  override fun isHiddenContent(): Boolean = true
}
