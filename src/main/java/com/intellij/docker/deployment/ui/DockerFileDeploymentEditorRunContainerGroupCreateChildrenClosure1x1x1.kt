package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration

/**
 * The container name shows when the built image is run, that is, when the configuration is not
 * build-only.
 */
internal object DockerFileDeploymentEditorRunContainerGroupCreateChildrenClosure1x1x1 : (DockerDeploymentConfiguration) -> Boolean {
  override fun invoke(settings: DockerDeploymentConfiguration): Boolean = !settings.isBuildOnly
}
