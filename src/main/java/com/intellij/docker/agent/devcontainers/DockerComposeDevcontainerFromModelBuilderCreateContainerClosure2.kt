/*
 * Suspending closure over an agent, a compose override file and a service: each call wraps the
 * file and service in a DockerComposeDevcontainerFromModelBuilderCreateContainerClosure2x1 finder
 * and returns what agent.waitForContainer yields for it. The scope argument is ignored.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.util.waitForContainer
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

internal class DockerComposeDevcontainerFromModelBuilderCreateContainerClosure2(
  private val agent: DockerAgent,
  private val overrideFile: Path,
  private val service: String,
) : suspend (CoroutineScope) -> DockerAgentContainer {
  override suspend fun invoke(scope: CoroutineScope): DockerAgentContainer {
    val containerFinder = DockerComposeDevcontainerFromModelBuilderCreateContainerClosure2x1(overrideFile, service)
    return agent.waitForContainer(containerFinder)
  }
}
