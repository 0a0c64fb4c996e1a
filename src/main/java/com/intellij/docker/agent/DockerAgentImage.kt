/*
 * Describes an image the agent reports: the docker-java model plus its id, repo tags, environment,
 * user, architecture and OS, with a suspending push and asynchronous deletion.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.model.Image
import java.util.concurrent.CompletableFuture

interface DockerAgentImage : DockerAgentApplication {
  val image: Image

  val imageId: String

  val imageRepoTags: Array<String>

  val env: Map<String, String>

  val user: String?

  val arch: String?

  val os: String?

  suspend fun pushImage(config: DockerAgentRepositoryConfig, callback: DockerAgentProgressCallback): OngoingProcess

  fun deleteImage(): CompletableFuture<Unit>
}
