/*
 * Creates a new Docker run configuration for a Dockerfile and, in customize, applies
 * defaultConfigCustomisation so it builds only the chosen stage. sourceType must not be null,
 * since the constructor asserts it with `!!`; the hints provider passes
 * DockerFileDeploymentSourceType.getInstance().
 */
package com.intellij.docker.dockerFile.inlay

import com.intellij.docker.ConfigureNewRunConfig
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.openapi.vfs.VirtualFile

class DockerInlayNewRunConfig(helper: DockerRunConfigurationCreator,
                              private val sourceFile: VirtualFile?,
                              private val imageName: String,
                              private val declaredName: String,
                              sourceType: DockerFileDeploymentSourceType?) :
  ConfigureNewRunConfig(helper, sourceFile, sourceType!!, null) {

  override fun customize(runConfigWrapper: DockerRunConfig.Wrapper) {
    defaultConfigCustomisation(runConfigWrapper, imageName, declaredName, sourceFile, project)
  }

}
