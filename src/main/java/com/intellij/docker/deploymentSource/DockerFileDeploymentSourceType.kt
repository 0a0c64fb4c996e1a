package com.intellij.docker.deploymentSource

/**
 * A Dockerfile as the source of a Docker run configuration: the image is built from it, then run.
 */
class DockerFileDeploymentSourceType : DockerSingletonDeploymentSourceType("DockerfileDeploymentSource") {
  companion object {
    @JvmStatic
    fun getInstance(): DockerFileDeploymentSourceType = EP_NAME.findExtension(DockerFileDeploymentSourceType::class.java)!!
  }
}
