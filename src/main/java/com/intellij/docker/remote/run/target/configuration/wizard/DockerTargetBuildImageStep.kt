/*
 * Comes after the main step and builds the image once Docker is connected. The build prints to the
 * step's terminal pipe, and its result goes to terminalFinished. The model's language config then
 * decides which step comes next, if any.
 */
package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remote.run.target.prepare.BuildImageOperation
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime

/**
 * Builds the target's image from its Dockerfile in the wizard's terminal; the step is complete once the build ends.
 */
class DockerTargetBuildImageStep(model: DockerTargetWizardModel) : DockerTargetTerminalStepBase(model) {
  override fun getStepId(): Any = ID

  override fun getPreviousStepId(): Any = DockerTargetMainStep.ID

  override fun getNextStepId(): Any? {
    // With no language config to introspect, there is no next step, so this build step ends the
    // wizard.
    model.languageConfigForIntrospection ?: return null
    return if (model.isCustomToolConfiguration) DockerConfigureCustomToolStep.ID else DockerConfigureLanguageStep.ID
  }

  override fun _init() {
    super._init()
    stepDescription = formatStepLabel(stepIndex = 2, stepCount = 3, DockerBundle.message("DockerTargetBuildImageStep.description"))
  }

  override fun onDockerConnected(docker: RemoteDockerRuntime) {
    // The result is handed to terminalFinished only when the build's future completes.
    BuildImageOperation(model.project, model.subject, docker, pipe.asTtySink())
      .perform(model.languageConfigForIntrospection)
      .thenApply { terminalFinished(it) }
  }

  companion object {
    @JvmStatic
    val ID: Any = DockerTargetBuildImageStep::class
  }
}
