/*
 * Starts an Engine API build for a deployment config. It returns a future for a queue of
 * serialized items, each build item mapped by fromAgentBuildItem before it is handed on.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.model.BuildResponseItem
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.progress.PromisingSerializedItemsCallback
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture

/**
 * Builds through the Engine API and hands the build output on as serialized response items.
 */
internal class DockerAgentImageBuilderImpl(private val client: DockerClient) : DockerAgent.DockerImageBuilder {
  override fun asyncBuildImage(buildConfig: DockerAgentDeploymentConfig): CompletableFuture<BlockingQueue<ByteArray>> {
    val future = CompletableFuture<BlockingQueue<ByteArray>>()
    try {
      BuildImageCmdWithCleanup.forConfig(client, buildConfig).execBuildImage(object : PromisingSerializedItemsCallback<BuildResponseItem>(future) {
        override fun wrapAgentItem(agentItem: BuildResponseItem): DockerResponseItem.Builder = DockerResponseItem.fromAgentBuildItem(agentItem)
      })
    }
    catch (e: Exception) {
      // Setup failures, such as a missing Dockerfile or an archive error, reach the caller through
      // the future instead of being thrown.
      future.completeExceptionally(e)
    }
    // Returned at once; after a failed setup it is already completed exceptionally.
    return future
  }
}
