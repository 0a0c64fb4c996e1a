package com.intellij.docker.deploymentSource

/**
 * An existing image as the source of a Docker run configuration: it is pulled when missing, then run.
 */
class DockerImageDeploymentSourceType : DockerSingletonDeploymentSourceType("DockerImageDeploymentSource") {
  companion object {
    @JvmStatic
    fun getInstance(): DockerImageDeploymentSourceType = EP_NAME.findExtension(DockerImageDeploymentSourceType::class.java)!!
  }
}
