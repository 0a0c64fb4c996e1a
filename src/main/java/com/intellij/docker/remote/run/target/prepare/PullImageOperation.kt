/*
 * Starts a pull for one image tag and, once its output channel is done, looks the image up again
 * by that same tag, so the result depends on the tag naming what was pulled.
 */
package com.intellij.docker.remote.run.target.prepare

import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture

/**
 * Pulls the target's image by its tag, then resolves the pulled image so the shared flow can introspect it.
 */
class PullImageOperation(
  docker: RemoteDockerRuntime,
  private val imageTag: String,
  ttySink: TtySink
) : PrepareImageOperation(docker, ttySink) {

  /**
   * Prints the progress line before starting the pull; the returned future completes with the
   * queue that the pull's output bytes come through.
   */
  override fun prepareChannel(): CompletableFuture<BlockingQueue<ByteArray>> {
    println(DockerBundle.message("PullImageOperation.pulling.image", imageTag))
    return docker.asyncPullImage(imageTag)
  }

  /**
   * Returns null when no image matches the tag after the pull.
   */
  override fun onChannelFinished(auxDetails: List<DockerResponseItem.AuxDetail>): DockerAgentImage? {
    println(DockerBundle.message("PullImageOperation.pull.completed"))
    println("")
    return docker.findImageByNameOrId(imageTag)
  }
}
