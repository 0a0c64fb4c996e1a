/*
 * Binds the environment variables fragment to the configuration's envVars list. Reset copies the
 * stored entries into the component as a name-to-value map, and apply turns that map back into
 * DockerEnvVarImpl entries. The fragment is treated as visible only while at least one variable is
 * stored.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.execution.configuration.EnvironmentVariablesComponent
import com.intellij.execution.ui.utils.Fragment

object DockerComposeDeploymentEditorCreateFragmentsClosure1x4 : (Fragment<DockerDeploymentConfiguration, EnvironmentVariablesComponent>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, EnvironmentVariablesComponent>) {
    fragment.name = DockerBundle.message("DockerComposeDeploymentEditor.environment.variables")
    fragment.reset = { s, c ->
      c.envs = s.envVars.associate { it.name to it.value }
    }
    fragment.apply = { s, c ->
      s.envVars = c.ifVisibleOrNull { envs.map { (key, value) -> DockerEnvVarImpl(key, value) }.toMutableList() } ?: mutableListOf()
    }
    fragment.visible = { it.envVars.isNotEmpty() }
    fragment.actionHint = DockerBundle.message("DockerComposeDeploymentEditor.environment.variables.actionHint")
  }
}
