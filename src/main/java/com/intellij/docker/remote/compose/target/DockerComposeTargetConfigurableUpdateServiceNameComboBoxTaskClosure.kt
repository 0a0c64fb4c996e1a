/*
 * Runs the supplied Runnable as the body of a background progress task for the given project and
 * title. The indicator is not passed to it.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts

class DockerComposeTargetConfigurableUpdateServiceNameComboBoxTaskClosure internal constructor(
  private val getServices: Runnable,
  project: Project,
  title: @NlsContexts.ProgressTitle String,
) : Task.Backgroundable(project, title) {
  override fun run(indicator: ProgressIndicator) {
    getServices.run()
  }
}
