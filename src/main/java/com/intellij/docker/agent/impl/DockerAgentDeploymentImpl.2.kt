package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.Container
import com.github.dockerjava.api.model.Image
import com.github.dockerjava.api.model.PullResponseItem
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.cli.model.DockerRunCliParser
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.preparePullImageCmd
import com.intellij.docker.agent.progress.DockerCallbackWithTtySink
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.util.dockerUserFriendlyMessage
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.nullize
import java.io.IOException
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun buildImage(imageBuilder: DockerImageBuilder): String {
  try {
    val (imageId) = imageBuilder.build()
    return imageId
           ?: throw ApiTaskException(DockerAgentBundle.message("DockerAgentApplication.cant.retrieve.image.id"))
  }
  catch (e: InterruptedException) {
    throw ApiTaskException(e.message)
  }
  catch (e: ExecutionException) {
    // The cause's user-friendly message is preferred; the wrapper's message is used only when the
    // cause yields none.
    val userFriendly = e.cause?.dockerUserFriendlyMessage() ?: e.message
    throw ApiTaskException(userFriendly)
  }
}

internal suspend fun DockerAgentContext.pullImage(imageTagOrId: String,
                                                  ttySink: TtySink,
                                                  platform: String?): ContainerUpdateResultImpl {
  val imageTag = DockerRepoTag.fromString(imageTagOrId).also { it.platform = platform }
  val repoConfig = imageTag.toAgentRepositoryConfig()

  // An image id given as a sha256 digest must already be local and is resolved without any pull.
  if (imageTagOrId.startsWith("sha256:")) {
    // special handling - no pulling for exact image hashes
    return imageTagOrId.toDeployResult(this)
  }

  try {
    suspendCancellableCoroutine<Unit> { continuation ->
      val callback = object : DockerCallbackWithTtySink<PullResponseItem>(ttySink) {
        override fun onComplete() {
          super.onComplete()
          continuation.resume(Unit)
        }

        override fun onNext(agentItem: PullResponseItem) {
          val wrappedItem = DockerResponseItem.fromAgentItem(agentItem).build()
          ttyHandler.handleItem(wrappedItem)
        }

        // Errors resume the coroutine with the exception, so the catch blocks below see them as
        // thrown from the suspend point.
        override fun doOnError(throwable: Throwable) {
          continuation.resumeWithException(throwable)
        }
      }

      // Closing the callback on cancellation stops the running pull, so the daemon does not keep
      // streaming to a coroutine that has already gone away.
      continuation.invokeOnCancellation { callback.close() }

      callback.use {
        agent.preparePullImageCmd(repoConfig).exec(it)
      }
    }
  }
  catch (e: InterruptedException) {
    throw ApiTaskException(e)
  }
  catch (e: IOException) {
    throw ApiTaskException(e)
  }

  // The pull can finish without the image being found under the requested reference, so a lookup
  // after the pull is the real check that it succeeded.
  val pulledImage =
    agent.findImageByIdOrTag(imageTagOrId).getOrThrow() ?: throw ApiTaskException(
      DockerAgentBundle.message("DockerAgentDeploymentImpl.no.such.image", imageTag.fullyQualifiedReference))

  return pulledImage.image.toDeployResult(this)
}

private suspend fun Image.toDeployResult(context: DockerAgentContext): ContainerUpdateResultImpl {
  // A failed inspection is not fatal: the result is built with a null inspection instead.
  val imageInspection = runCatching { context.agent.dockerClient.inspectImageCmd(id).execOnIO() }.getOrNull()
  return ContainerUpdateResultImpl(DockerAgentImageImpl(context, this, imageInspection))
}

internal suspend fun String.toDeployResult(context: DockerAgentContext): ContainerUpdateResultImpl {
  val image = (context.agent.findImageByIdOrTag(this).getOrThrow() ?: throw IOException("Cannot find image $this locally"))
  return ContainerUpdateResultImpl(image)
}

internal suspend fun DockerAgentContext.pullImageIfNeeded(imageTagOrId: String,
                                                          ttySink: TtySink,
                                                          platform: String?): ContainerUpdateResultImpl {
  // A pull happens only when the image is missing locally; a local image is used as is, even if
  // the registry has a newer one.
  val localImage = agent.findImageByIdOrTag(imageTagOrId).getOrThrow()?.image ?: run {
    ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.unable.to.find.image.locally", DockerRepoTag.fromString(imageTagOrId).fullyQualifiedReference),
                              TtySink.Colors.BLUE)
    return pullImage(imageTagOrId, ttySink, platform)
  }
  return localImage.toDeployResult(this)
}

internal suspend fun DockerAgentContext.startContainer(containerId: String,
                                                       containerName: String,
                                                       ttySink: TtySink) {
  ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.container.id", containerId), TtySink.Colors.BLUE)
  ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.container.name", containerName), TtySink.Colors.BLUE)
  ttySink.coloredTtyPrintln(
    DockerAgentBundle.message("DockerAgentDeploymentImpl.starting.container", containerName), TtySink.Colors.BLUE)

  val startContainerCmd = agent.dockerClient.startContainerCmd(containerId)
  startContainerCmd.execOnIO()
}

internal suspend fun DockerAgentContext.createContainer(imageId: String,
                                                        ttySink: TtySink,
                                                        config: DockerAgentDeploymentConfig,
                                                        pathMapper: DockerAgentPathMapper,
                                                        cmd: CreateContainerCmd): DockerAgentContainer {

  val containerConfig = DockerAgentContainerConfigImpl(config as DockerAgentContainerConfig, agent.advancedSettingsProvider)

  // The check is written against false, so a null setting leaves any existing container in place.
  if (config.isKeepExistingContainer == false) {
    val previousContainer = findPreviousContainer(config)
    if (previousContainer != null) {
      ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.existing.container.found.removing", previousContainer),
                                TtySink.Colors.BLUE)
      // Force removal also removes a running container; otherwise deleting it would fail.
      val removeContainerCmd = client.removeContainerCmd(previousContainer).withForce(true)
      removeContainerCmd.execOnIO()
    }
  }

  ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.creating.container"), TtySink.Colors.BLUE)
  val containerCmd = client.createContainerCmd(imageId)

  // Mounts are combined here before the priority merge below, so mounts from both sources survive
  // rather than one list replacing the other.
  cmd.mergeMountsWith(containerConfig.containerCmdConfig)
  CreateContainerCmdValueTransfers.createMergeForDeploy(pathMapper).mergeWithPriority(containerConfig,
                                                                                      cmd,
                                                                                      containerCmd)
  // The image is set again after the merge so that a value carried over from the merged commands
  // cannot override the resolved image id.
  containerCmd.withImage(imageId)
  containerCmd.withAllBoundPortsExposed()

  if (config.withTty()) containerCmd.withTty(true)
  val createContainerResponse = containerCmd.execOnIO()
  val containerId = createContainerResponse.id

  createContainerResponse.warnings?.filterNotNull()?.forEach { warning ->
    ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.warning", warning), TtySink.Colors.ORANGE)
  }

  // When the config asks only for creation, or the agent is disconnected, the container is
  // returned without being started.
  if (agent.isConnected && !config.isCreateContainerOnly) {
    // An empty configured name counts as absent, so the daemon-assigned name is used for the
    // messages.
    val effectiveContainerName = safeQuote(nullize(config.containerName)
                                           ?: client.inspectContainerCmd(containerId).execOnIO().name)
    startContainer(containerId, effectiveContainerName, ttySink)
  }
  // The container is read back after creation so the caller gets the daemon's view, including a
  // container that was never started.
  return agent.findContainer(containerId).getOrThrow() ?: throw ApiTaskException(
    DockerAgentBundle.message("DockerAgentDeploymentImpl.cannot.find.created.container", containerId))
}

private fun CreateContainerCmd.mergeMountsWith(cmd: CreateContainerCmd) {
  val mountListFromConfig1 = this.hostConfig?.mounts ?: emptyList()
  val mountListFromConfig2 = cmd.hostConfig?.mounts ?: emptyList()
  // If this command has no host config, nothing is merged. Duplicate mounts that appear in both
  // lists are kept once, and the order of first appearance is preserved.
  this.hostConfig?.withMounts((mountListFromConfig1 + mountListFromConfig2).distinct())
}

private suspend fun DockerAgentContext.findPreviousContainer(config: DockerAgentDeploymentConfig): String? {
  val containerNameFromConfig = config.containerName
  val labelsFromConfig = config.labels

  // A configured name takes precedence over labels; with neither a name nor a matching label there
  // is no rule to match by, so no previous container is looked up or removed.
  val matchesContainerContract = (if (!containerNameFromConfig.isNullOrEmpty()) {
    // Docker reports container names with a leading slash, so the configured name is normalized to
    // that form before matching against Container.names; "app" and "/app" both match "/app".
    val cleanName = if (containerNameFromConfig.startsWith("/")) containerNameFromConfig else "/$containerNameFromConfig"
    { container: Container -> container.names?.contains(cleanName) == true }
  }
  else if (labelsFromConfig != null) {
    val relevantLabel = labelsFromConfig.asSequence().filter(DockerAgentDeploymentImplFindPreviousContainerClosure3).firstOrNull()
    if (relevantLabel != null) {
      { container: Container ->
      container.labels?.let { it["com.intellij.docker.source.run.configuration"] == relevantLabel.value } == true
      }
    }
    else {
      null
    }
  }
  else {
    null
  }) ?: return null

  // withShowAll(true) includes stopped containers, which would otherwise be missed and later clash
  // by name with the new container.
  val allContainers = agent.dockerClient.listContainersCmd().withShowAll(true).execOnIO()
  // Only the first matching container is returned, so at most one earlier container is removed per
  // deployment.
  return allContainers.firstOrNull(matchesContainerContract)?.id
}

internal val DockerAgentDeploymentConfig.fullySpecifiedCreateContainerCmd: CreateContainerCmd
  get() {
    val config = containerCmdConfig
    // Without custom run options, the stored command is returned unchanged.
    val runCliOptions = customRunOptions ?: return config

    // Relative paths in the run options are resolved against the custom context folder, or else
    // the folder of the file.
    val contextFolder = customContextFolder ?: file?.parentFile

    val parser = DockerRunCliParser()
    if (contextFolder != null) {
      parser.setContextFolder(contextFolder)
    }

    parser.parse(config, runCliOptions)
    // A configured container name is applied after parsing, so it overrides any name given in the
    // run options.
    this.containerName?.let { config.withName(it) }

    return config
  }

/**
 * A null name becomes an empty string, and any other name is wrapped in single quotes for display.
 */
private fun safeQuote(text: String?) = if (text == null) "" else "'$text'"
