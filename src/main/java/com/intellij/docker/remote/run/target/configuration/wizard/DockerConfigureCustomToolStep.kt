package com.intellij.docker.remote.run.target.configuration.wizard

/**
 * The last step for a custom tool runtime: like the language step, under its own id.
 */
class DockerConfigureCustomToolStep(model: DockerTargetWizardModel) : DockerConfigureLanguageStep(model) {
  override fun getStepId(): Any = ID

  companion object {
    @JvmStatic
    val ID: Any = DockerConfigureCustomToolStep::class
  }
}
