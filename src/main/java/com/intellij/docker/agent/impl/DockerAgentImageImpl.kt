/*
 * Wraps a docker-java image summary and its optional inspection result as an agent image, taking
 * environment, user, architecture and OS from the inspection and names from the repo tags.
 * Inspection, push and delete go through the client inherited from the base class; a push first
 * tags the image when the target tag is missing from its repo tags, then streams progress to the
 * callback.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.InspectImageResponse
import com.github.dockerjava.api.command.SyncDockerCmd
import com.github.dockerjava.api.model.Image
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.DockerAgentRepositoryConfig
import com.intellij.docker.agent.OngoingProcess
import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.agent.util.execOnIO
import java.util.concurrent.CompletableFuture

class DockerAgentImageImpl(
  agentContext : DockerAgentContext,
  override val image: Image,
  imageInspect : InspectImageResponse?,
) : DockerAgentApplicationBase(agentContext), DockerAgentImage {

  /**
   * Each entry is split at its first "=", so "PATH=/bin:/usr/bin" maps PATH to "/bin:/usr/bin",
   * while "FOO" maps FOO to ""; with no inspection the map is empty, and a repeated key keeps the
   * last value.
   */
  override val env: Map<String, String> = imageInspect?.config?.env?.map { it.trim() }?.associate {
    it.substringBefore("=") to it.substringAfter("=", "")
  } ?: emptyMap()

  override val user: String? = imageInspect?.config?.user
  override val arch: String? = imageInspect?.arch
  override val os: String? = imageInspect?.os

  override fun getPresentableName(): String? {
      val repoTags = image.repoTags.orEmpty()
      if (repoTags.isEmpty() || repoTags.any { "<none>" in it }) {
        return DockerUtil.shortedId(image.id)
      }
      else {
        return repoTags.joinForPresentableName()
      }
    }

  override fun getUniqueName(): String = imageId

  override val imageId get() = image.id
  override val imageRepoTags get() = image.repoTags ?: emptyArray()

  override suspend fun callDockerJavaInspection(): Any {
    return execOnIO(client.inspectImageCmd(imageId))
  }

  override suspend fun pushImage(config: DockerAgentRepositoryConfig, callback: DockerAgentProgressCallback): OngoingProcess {
    val task = ApiTask<OngoingProcess> {
      val repository = config.qualifiedRepository
      val tag = config.tag

      // Tagging is skipped only when the qualified tag exactly equals one of the image's current
      // repo tags.
      if (!pushImageHasImageTag(config)) {
        val tagImageCmd = client.tagImageCmd(imageId, repository, tag)
        execOnIO(tagImageCmd)
      }

      val pushImageCmd = client.pushImageCmd(repository)
      config.authConfig?.let { pushImageCmd.withAuthConfig(AuthConfigEx(it)) }
      tag?.let(pushImageCmd::withTag)

      return@ApiTask pushImageCmd.exec(PushImageResultCallbackImpl(callback, config.qualifiedTag))
    }

    // A failure inside the task is rethrown here rather than returned.
    return task.perform().getOrThrow()
  }

  override fun deleteImage(): CompletableFuture<Unit> {
    return promiseApiTask(context) {
      val cmd = client.removeImageCmd(imageId).withForce(true)
      execOnIO(cmd)
    }
  }

  private fun pushImageHasImageTag(config: DockerAgentRepositoryConfig): Boolean {
    return imageRepoTags.any { it == config.qualifiedTag }
  }
}
