package com.intellij.docker.remote.compose.target.configuration.wizard

/**
 * The last step for a custom tool runtime: like the language step, under its own id.
 */
class DockerComposeConfigureCustomToolStep(model: DockerComposeTargetWizardModel) : DockerComposeConfigureLanguageStep(model) {
  override fun getStepId(): Any = ID

  companion object {
    @JvmStatic
    val ID: Any = DockerComposeConfigureCustomToolStep::class
  }
}
