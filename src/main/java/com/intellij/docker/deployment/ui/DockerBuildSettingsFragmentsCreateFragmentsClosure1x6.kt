/*
 * Binds a tag's setter and getter to the configuration's BuildKit flag, so the tag writes and
 * reads isBuildKitEnabled.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.execution.ui.utils.Tag

internal object DockerBuildSettingsFragmentsCreateFragmentsClosure1x6 : (Tag<DockerDeploymentConfiguration>) -> Unit {
  override fun invoke(tag: Tag<DockerDeploymentConfiguration>) {
    tag.setter = SetBuildKitEnabled
    tag.getter = GetBuildKitEnabled
  }
}
