/*
 * A suspend function that recovers from a failed container creation. If the image was not found
 * and pulling is allowed, it prints the error to the TTY sink, pulls the tag and creates the
 * container from the pulled image. Other errors are rethrown.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.exception.NotFoundException
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.util.dockerUserFriendlyMessage

internal class DockerAgentDeploymentImplRunDeployClosure4(private val impl: DockerAgentDeploymentImpl,
                                                          private val ttySink: TtySink,
                                                          private val firstTag: String,
                                                          private val cmdConfig: CreateContainerCmd)
  : suspend (Throwable) -> ContainerUpdateResultImpl {

  // A missing image is pulled and the container is created again, unless pulling is disabled
  override suspend fun invoke(error: Throwable): ContainerUpdateResultImpl {
    // Only NotFoundException can trigger recovery, and any PullImage setting other than NEVER
    // permits it.
    if (error is NotFoundException && impl.config.pullImage != DockerAgentDeploymentConfig.PullImage.NEVER) {
      ttySink.ttyPrintln(error.dockerUserFriendlyMessage())
      // The pull uses the same platform as the create command.
      return impl.context.pullImage(firstTag, ttySink, platform = cmdConfig.platform).also {
        // The retry uses the pulled result's imageId rather than the tag, with the same command
        // config, and its own failures are not caught here.
        it.newAgentContainer = impl.context.createContainer(imageId = it.imageId,
                                                            ttySink = ttySink,
                                                            config = impl.config,
                                                            pathMapper = impl.pathMapper,
                                                            cmd = cmdConfig)
      }
    }
    else {
      throw error
    }
  }
}
