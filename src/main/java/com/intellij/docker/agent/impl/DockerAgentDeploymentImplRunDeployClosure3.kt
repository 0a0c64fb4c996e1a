/*
 * A suspend function that takes a coroutine scope and runs the deploy step that creates a
 * container from an image tag. It returns that tag's deploy result with the new container set on
 * it. Context, config and path mapper all come from the deployment object it holds.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.progress.TtySink
import kotlinx.coroutines.CoroutineScope

internal class DockerAgentDeploymentImplRunDeployClosure3(private val impl: DockerAgentDeploymentImpl,
                                                          private val firstTag: String,
                                                          private val ttySink: TtySink,
                                                          private val cmdConfig: CreateContainerCmd)
  : suspend (CoroutineScope) -> ContainerUpdateResultImpl {

  // Creates the container from the tagged image and attaches it to the deploy result of that tag
  override suspend fun invoke(scope: CoroutineScope): ContainerUpdateResultImpl =
    impl.context.createContainer(
      imageId = firstTag, ttySink = ttySink, config = impl.config, pathMapper = impl.pathMapper,
      cmd = cmdConfig).let { container ->
      firstTag.toDeployResult(impl.context).also {
        // The result is built only after createContainer returns, so a creation failure propagates
        // before toDeployResult runs.
        it.newAgentContainer = container
      }
    }
}
