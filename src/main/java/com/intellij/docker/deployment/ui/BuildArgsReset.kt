/*
 * Loads the configuration's build arguments into the labeled field by wrapping each entry in a new
 * DockerEnvVarImpl. It is the reset half that pairs with SetBuildArgs.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.openapi.ui.LabeledComponent

internal object BuildArgsReset : (DockerDeploymentConfiguration, LabeledComponent<DockerBuildArgsField>) -> Unit {
  override fun invoke(configuration: DockerDeploymentConfiguration, component: LabeledComponent<DockerBuildArgsField>) {
    component.component.envVars = configuration.buildArgs.map(::DockerEnvVarImpl)
  }
}
