package com.intellij.docker.deploymentSource

import com.intellij.docker.DockerComposeUpOptions

/**
 * Compose files as the source of a Docker run configuration. For compose sources the build flag of the
 * up options means "build images before starting" (`up --build`).
 */
class DockerComposeDeploymentSourceType : DockerSingletonDeploymentSourceType("docker-compose.yml") {
  fun isForceBuild(options: DockerComposeUpOptions): Boolean = options.isBuildOnly

  fun applyForceBuild(options: DockerComposeUpOptions, forceBuild: Boolean) {
    options.isBuildOnly = forceBuild
  }

  companion object {
    @JvmStatic
    fun getInstance(): DockerComposeDeploymentSourceType = EP_NAME.findExtension(DockerComposeDeploymentSourceType::class.java)!!
  }
}
