/*
 * Base for agent objects that resolve their Docker client, object mapper and agent from one shared
 * context, and that serialize a subclass-supplied docker-java inspection result into
 * pretty-printed JSON. inspectJson runs callDockerJavaInspection inside an API task and writes
 * whatever object comes back as JSON.
 */
package com.intellij.docker.agent.impl

import com.fasterxml.jackson.databind.ObjectMapper
import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.exception.NotFoundException
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.i18n.DockerAgentBundle
import org.jetbrains.annotations.Nls
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.CompletableFuture

abstract class DockerAgentApplicationBase(
  internal val context: DockerAgentContext,
) : DockerAgentApplication {
  /**
   * Each access re-reads the context, so nothing is cached here.
   */
  internal val client: DockerClient
    get() = context.client

  internal val objectMapper: ObjectMapper
    get() = context.objectMapper

  internal val agent: DockerAgent
    get() = context.agent

  override fun inspectJson(): CompletableFuture<String> = context.promiseApiTask {
    val response = try {
      callDockerJavaInspection()
    }
    catch (ex: NotFoundException) {
      // Wrapping turns the docker-java not-found error into the task-level exception type before
      // the future fails.
      throw ApiTaskException(ex)
    }

    objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(response)
  }

  @Throws(NotFoundException::class)
  protected abstract suspend fun callDockerJavaInspection(): Any

  companion object {
    /**
     * The logger is created on first use and is named after a fixed category string, not this
     * class.
     */
    internal val LOG: Logger by lazy { LoggerFactory.getLogger("#com.intellij.docker.DockerServerRuntimeInstance") }

    @JvmStatic
    fun LOG(): Logger = LOG

    @Nls
    internal fun Array<out String>?.joinForPresentableName(): String {
      return if (isNullOrEmpty())
        DockerAgentBundle.message("DockerAgentApplicationBase.unknown")
      else
        toSortedSet().joinToString(separator = ", ") { it }
    }
  }
}
