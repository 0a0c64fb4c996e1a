package com.intellij.docker

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project

/**
 * An action on a Docker run configuration, created or existing; what it does is [execute], which callers
 * may also invoke directly without an event.
 */
abstract class RunConfigActionBase(val helper: DockerRunConfigurationCreator) : DumbAwareAction() {
  val project: Project
    get() = helper.project

  abstract fun execute()

  override fun actionPerformed(e: AnActionEvent) {
    execute()
  }
}
