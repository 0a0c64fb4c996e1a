/*
 * Returns the environment-variable list held by the labeled build-arguments field; SetBuildArgs
 * passes this getter to ifVisibleOrNull when applying.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.openapi.ui.LabeledComponent

internal object BuildArgsGetter : (LabeledComponent<DockerBuildArgsField>) -> List<DockerEnvVarImpl> {
  override fun invoke(component: LabeledComponent<DockerBuildArgsField>): List<DockerEnvVarImpl> {
    val dockerBuildArgsField = component.component as DockerBuildArgsField
    return dockerBuildArgsField.envVars
  }
}
