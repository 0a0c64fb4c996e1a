package com.intellij.docker.runtimes

import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture

/**
 * A runtime backed by one object of the engine (image, container, volume or network), read through
 * its agent application.
 */
abstract class DockerPhysicalRuntime<T : DockerAgentApplication>(context: DockerRuntimeContext, project: Project) :
  DockerRuntimeBase(context, project) {
  abstract val id: String

  abstract val agentApplication: T

  /**
   * The agent's presentable name, or its unique name when the agent has none.
   */
  override val presentableName: String
    get() = agentApplication.presentableName ?: agentApplication.uniqueName

  fun inspectJson(): CompletableFuture<String> = agentApplication.inspectJson()
}
