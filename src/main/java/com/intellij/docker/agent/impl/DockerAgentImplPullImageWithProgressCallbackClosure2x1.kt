/*
 * Starts an image pull for the given repository config and reports its progress through a
 * PullImageResultCallbackImpl that wraps the caller's callback.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.DockerAgentRepositoryConfig
import com.intellij.docker.agent.preparePullImageCmd
import kotlinx.coroutines.CoroutineScope

internal class DockerAgentImplPullImageWithProgressCallbackClosure2x1(
  private val agent: DockerAgentImpl,
  private val config: DockerAgentRepositoryConfig,
  private val callback: DockerAgentProgressCallback,
) : suspend (CoroutineScope) -> PullImageResultCallbackImpl {
  override suspend fun invoke(scope: CoroutineScope): PullImageResultCallbackImpl {
    val pullImageCmd = agent.preparePullImageCmd(config)
    // docker-java's exec starts the pull asynchronously and hands back the same callback it was
    // given, so the caller receives the wrapper to track or await the pull.
    return pullImageCmd.exec(PullImageResultCallbackImpl(callback))
  }
}
