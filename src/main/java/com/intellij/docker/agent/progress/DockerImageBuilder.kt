package com.intellij.docker.agent.progress

/**
 * Builds the image of a deployment, through the Engine API or the docker command line.
 */
fun interface DockerImageBuilder {
  suspend fun build(): DockerImageBuilderResult
}

/**
 * What a build reported: the image id and tag, either of which may be missing.
 */
data class DockerImageBuilderResult(val imageId: String?, val imageTag: String?)
