/*
 * Wraps a DockerAgent for one DockerCloudConfiguration and offers container and image lookups,
 * image pulls and image builds on top of it. connect runs DockerAgentConnector inside a coroutine
 * future. The static create gets a runtime from RemoteDockerRuntimesManager and blocks until it is
 * ready. Each lookup fetches the agent's full container or image list, blocking with runBlocking,
 * and scans it in order. When the agent fails, the error is logged and the lookup returns an empty
 * array. Pulls turn the image name into a repository config with DockerRepoTag before passing it
 * to the agent.
 */
package com.intellij.docker.remoteRunRuntime

import com.intellij.docker.DockerAgentConnector
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentRepositoryConfig
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerAgentProgressTaskExecutor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.Function

import java.util.concurrent.BlockingQueue
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.future.future

class RemoteDockerRuntime(val account: DockerCloudConfiguration, val project: Project?) {
  /**
   * The agent is created with the object, so agent throws "Not connected" only if this field is
   * null.
   */
  private var myAgent: DockerAgent? = DockerAgent.createInstance()
  val agent: DockerAgent
    get() = myAgent ?: throw RuntimeException("Not connected")

  internal fun connect(scope: CoroutineScope): CompletableFuture<RemoteDockerRuntime> {
    return scope.future {
      try {
        DockerAgentConnector(account, agent).connect()

        this@RemoteDockerRuntime
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (e: Exception) {
        // Any other connector failure completes the future exceptionally with a
        // ServerRuntimeException.
        throw ServerRuntimeException(e)
      }
    }
  }

  val dockerCommunicator: DockerCli
    get() = agent.cliFacade.docker()

  @Throws(ServerRuntimeException::class)
  fun findContainerByNameOrId(containerNameOrId: String): RemoteDockerApplicationRuntime? {
    return createNameOrId2ContainerMapping().`fun`(containerNameOrId)
  }

  private fun createNameOrId2ContainerMapping(): Function<String, RemoteDockerApplicationRuntime?> {
    // The list is fetched once, when the mapping is built, so the returned function matches
    // against that snapshot.
    val containers = this.containers
    return Function { containerNameOrId: String ->
      for (next in containers) {
        // Container names carry a leading "/", hence the prefix. The name must match exactly, so "web"
        // does not match "/web-2".
        if (StringUtil.equals(containerNameOrId, next.containerId) || next.containerNames.any { it == "/$containerNameOrId" }) {
          return@Function RemoteDockerApplicationRuntime.create(this@RemoteDockerRuntime, next)
        }
      }
      null
    }
  }

  val containers: Array<DockerAgentContainer>
    get() = runBlocking {
      // On failure an empty array is returned, so callers cannot tell an agent error from having
      // no containers.
      agent.obtainContainers()
        .onFailure { ex -> logWarnOrErrorIfTestMode(ex) }
        .getOrNull() ?: emptyArray()
    }

  val images: Array<DockerAgentImage>
    get() = getImages(null)

  /**
   * A null label is what images passes; the label goes to obtainImages as is.
   */
  fun getImages(label: String?): Array<DockerAgentImage> =
    runBlocking {
      agent.obtainImages(label)
        .onFailure { ex -> logWarnOrErrorIfTestMode(ex) }
    }.getOrNull() ?: emptyArray()

  fun findImageByNameOrId(nameOrId: String): DockerAgentImage? {
    // Names starting with "sha256:" are treated as id prefixes. Any other name must equal one of
    // an image's repo tags exactly.
    return if (nameOrId.startsWith("sha256:")) findImageByIdPrefix(nameOrId) else findImageByName(nameOrId)
  }

  fun findImageByIdPrefix(sha256id: String): DockerAgentImage? {
    // For example, "sha256:abc12" trims to five characters and returns null. "sha256:abc123"
    // returns the first image whose id, with the same prefix removed, starts with abc123.
    val minimalLookupLength = 6
    val lookup = StringUtil.trimStart(sha256id, "sha256:")
    if (lookup.length < minimalLookupLength) return null
    for (next in images) {
      val actualId = StringUtil.trimStart(next.imageId, "sha256:")
      if (actualId.startsWith(lookup)) return next
    }
    return null
  }

  fun findImageByName(imageName: String): DockerAgentImage? {
    // Each call fetches the image list again through images. When several images carry the tag,
    // the first one in list order is returned.
    for (next in images) {
      for (imageTag in next.imageRepoTags) {
        if (StringUtil.equals(imageTag, imageName)) {
          return next
        }
      }
    }
    return null
  }

  @Throws(ServerRuntimeException::class)
  fun pullImage(imageName: String) {
    LOG.debug("Pull image {$imageName}")
    try {
      doPullImage(imageName)
      LOG.debug("Docker image {$imageName} pulled successfully")
    }
    catch (e: ServerRuntimeException) {
      LOG.debug("Failed to pull docker image {$imageName}", e)
      throw e
    }
  }

  fun asyncPullImage(imageName: String): CompletableFuture<BlockingQueue<ByteArray>> {
    // A non-null project is required; otherwise a NullPointerException is thrown before the agent
    // is called.
    if (project == null) {
      throw NullPointerException()
    }
    val repositoryConfig = forImageName(imageName)
    return agent.asyncPullImage(repositoryConfig)
  }

  fun asyncBuildImage(config: DockerAgentDeploymentConfig): CompletableFuture<BlockingQueue<ByteArray>> {
    if (project == null) {
      throw NullPointerException()
    }
    return agent.createImageBuilder().asyncBuildImage(config)
  }

  @Throws(ServerRuntimeException::class)
  private fun doPullImage(imageName: String) {
    val repositoryConfig = forImageName(imageName)
    // The pull runs under a progress task titled with the image name. The lambda passes its
    // argument on to the agent as the progress callback.
    DockerAgentProgressTaskExecutor.instance.performSync(
      DockerBundle.message("RemoteDockerRuntime.progress.title.pulling.image", imageName)
    ) {

      agent.pullImageWithProgressCallback(repositoryConfig, it)
    }
  }

  companion object {
    private val LOG = Logger.getInstance(RemoteDockerRuntime::class.java)

    private fun logWarnOrErrorIfTestMode(ex: Throwable) {
      // In unit test mode, agent failures are logged as errors rather than warnings.
      if (ApplicationManager.getApplication().isUnitTestMode) {
        LOG.error(ex)
      }
      else {
        LOG.warn(ex)
      }
    }

    @JvmStatic
    @Throws(ServerRuntimeException::class)
    fun create(config: DockerCloudConfiguration, project: Project?): RemoteDockerRuntime {
      try {
        // get() blocks until the manager's future completes.
        return RemoteDockerRuntimesManager.getInstance(project).createRuntime(config).get()!!
      }
      catch (ex: ExecutionException) {
        val cause = ex.cause
        if (cause != null) {
          // The cause, such as a ServerRuntimeException, is rethrown so callers see the original
          // exception instead of the ExecutionException wrapper.
          throw cause
        }
        throw ex
      }
    }

    private fun forImageName(imageName: String): DockerAgentRepositoryConfig {
      val repoTag = DockerRepoTag.fromString(imageName)
      return repoTag.toAgentRepositoryConfig()
    }
  }
}
