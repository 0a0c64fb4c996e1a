/*
 * Matches a Docker label whose key equals the run-configuration source key exactly,
 * case-sensitive.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.settings.DockerLabel

internal object DockerAgentDeploymentImplFindPreviousContainerClosure3 : (DockerLabel) -> Boolean {
  override fun invoke(label: DockerLabel) = "com.intellij.docker.source.run.configuration" == label.key
}
