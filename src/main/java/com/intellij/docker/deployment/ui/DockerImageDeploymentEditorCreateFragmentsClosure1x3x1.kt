/*
 * Predicate on a deployment configuration that is true when its pull-image policy is ALWAYS or
 * NEVER, and false for MISSING or any other value.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.DockerAgentDeploymentConfig

internal object DockerImageDeploymentEditorCreateFragmentsClosure1x3x1 : (DockerDeploymentConfiguration) -> Boolean {
  override fun invoke(bean: DockerDeploymentConfiguration): Boolean {
    return bean.pullImage == DockerAgentDeploymentConfig.PullImage.ALWAYS ||
           bean.pullImage == DockerAgentDeploymentConfig.PullImage.NEVER
  }
}
