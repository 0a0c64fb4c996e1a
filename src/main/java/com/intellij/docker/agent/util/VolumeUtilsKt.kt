/*
 * Runs a command against a Docker volume inside a throwaway container started from the given image
 * with the volume mounted. The image is pulled first if it cannot be found locally. The volume can
 * be given by name or as a DockerAgentVolume, or created on the spot, and all of these end in the
 * name-based overload.
 */
package com.intellij.docker.agent.util

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.ProcessResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext

suspend fun DockerAgent.performCommandOnVolume(imageTag: String, volumeId: String, command: Array<String>): ProcessResult {
  // The image is pulled only when the lookup by id or tag finds nothing.
  if (findImageByIdOrTag(imageTag).getOrThrow() == null) {
    val repoTag = DockerRepoTag.fromString(imageTag).toAgentRepositoryConfig()
    asyncPullImage(repoTag).await() // no auth is supplied
  }
  // mount point of the volume inside the helper container, also used as its working directory
  val volumeMountPoint = "/tmp/cf7684e9-8b94-474c-81e6-9f7dce065121"
  // --rm deletes the container once the command exits, and because the mount point is also the
  // working directory, relative paths in command point into the volume.
  return withContext(Dispatchers.IO) {
    (cliFacade.docker() as Cli).execAsyncWithResult(listOf("run", "--rm",
                                                           "--workdir", volumeMountPoint,
                                                           "--mount", "src=${volumeId},dst=${volumeMountPoint},type=volume",
                                                           imageTag, *command)).await()
  }
}

suspend fun DockerAgent.performCommandOnVolume(imageTag: String, volume: DockerAgentVolume, command: Array<String>): ProcessResult {
  return performCommandOnVolume(imageTag, volume.volume.name, command)
}

suspend fun DockerAgent.createVolumeAndPerformCommand(imageTag: String, name: String, command: Array<String>): Pair<String, ProcessResult> {
  // The name Docker reports back, not the one requested, is the one mounted and returned, and `!!`
  // throws if it is null.
  val volume = dockerClient.createVolumeCmd().withName(name).execOnIO().name!!
  val result = performCommandOnVolume(imageTag, volume, command)
  return Pair(volume, result)
}
