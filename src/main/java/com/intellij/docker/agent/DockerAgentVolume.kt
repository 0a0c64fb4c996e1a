/*
 * Describes a volume by the daemon's inspect response, with an asynchronous call that deletes it.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.command.InspectVolumeResponse
import java.util.concurrent.CompletableFuture

interface DockerAgentVolume : DockerAgentApplication {
  val volume: InspectVolumeResponse

  fun deleteVolume(): CompletableFuture<Unit>
}
