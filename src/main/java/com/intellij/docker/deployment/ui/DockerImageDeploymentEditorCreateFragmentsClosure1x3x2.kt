/*
 * Predicate on a deployment configuration that is true only when its pull-image policy equals
 * MISSING, and false otherwise.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.DockerAgentDeploymentConfig

internal object DockerImageDeploymentEditorCreateFragmentsClosure1x3x2 : (DockerDeploymentConfiguration) -> Boolean {
  override fun invoke(bean: DockerDeploymentConfiguration): Boolean {
    return bean.pullImage == DockerAgentDeploymentConfig.PullImage.MISSING
  }
}
