/*
 * Deploys a Docker container, either from an existing image or from one built on the spot, and
 * reports progress to a TtySink. deploy and deployAsync both end in runDeploy. For image sources
 * it pulls implicit dependencies and then resolves the first configured tag; other sources build
 * through a DockerImageBuilder first. The top-level helpers share the DockerAgentContext and turn
 * an image id or tag into a ContainerUpdateResultImpl. createContainer can remove a matching
 * earlier container, then merges the config into a create command, creates the container and may
 * start it.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentDeployment
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.DockerAgentSourceType
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.util.recoverSafeCatching
import com.intellij.docker.agent.util.safeCatching
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.coroutineContext
import org.slf4j.LoggerFactory
import com.github.dockerjava.api.model.Container
import com.github.dockerjava.api.model.Image
import com.github.dockerjava.api.model.PullResponseItem
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.cli.model.DockerRunCliParser
import com.intellij.docker.agent.preparePullImageCmd
import com.intellij.docker.agent.progress.DockerCallbackWithTtySink
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.util.dockerUserFriendlyMessage
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.nullize
import java.io.IOException
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class DockerAgentDeploymentImpl(
  internal val context: DockerAgentContext,
  internal val config: DockerAgentDeploymentConfig,
  internal val pathMapper: DockerAgentPathMapper,
) : DockerAgentDeployment {

  companion object {
    private val LOGGER = LoggerFactory.getLogger(DockerAgentDeploymentImpl::class.java)
  }

  init {
    // Logs the identity string from toString, so each instance shows up as a distinct entry.
    LOGGER.debug("DockerAgentDeploymentImpl:<init>: {}", this)
  }

  /**
   * Output goes to the pipe of the DeployTtyPrinterKey element in the coroutine context, or to
   * TtySink.NULL when there is none. Any failure from the ApiTask is rethrown by getOrThrow.
   */
  override suspend fun deploy(
    imageBuilder: DockerImageBuilder?,
  ): DockerAgentApplication.ContainerUpdateResult {
    val printer = coroutineContext[DockerAgentDeployment.DeployTtyPrinterKey]
    val ttySink = printer?.pipe?.asTtySink() ?: TtySink.NULL
    return ApiTask { runDeploy(ttySink, imageBuilder) }.perform().getOrThrow()
  }

  /**
   * Does the same work as deploy but never prints tty output, and hands back a future from
   * context.promiseApiTask.
   */
  override fun deployAsync(
    imageBuilder: DockerImageBuilder?,
  ): CompletableFuture<DockerAgentApplication.ContainerUpdateResult> {
    return context.promiseApiTask { runDeploy(TtySink.NULL, imageBuilder) }
  }

  private suspend fun runDeploy(
    ttySink: TtySink,
    imageBuilder: DockerImageBuilder?,
  ): DockerAgentApplication.ContainerUpdateResult {
    try {
      // valueOf throws IllegalArgumentException when the configured string is not the exact name
      // of an enum constant.
      val sourceType = DockerAgentSourceType.valueOf(config.sourceType())
      // Computed once, so the dependency pulls and the later create call use the same platform.
      val fullySpecifiedCmd = config.fullySpecifiedCreateContainerCmd
      if (sourceType == DockerAgentSourceType.IMAGE) {
        config.getImplicitlyRequiredImages()?.let { images ->
          ttySink.coloredTtyPrintln(
            DockerAgentBundle.message(
              "DockerAgentDeploymentImpl.checking.implicitly.required.image.dependencies",
              images.joinToString(", ")
            ),
            TtySink.Colors.BLUE
          )
          // Dependencies are pulled one after another, and only those missing locally; the first
          // failure stops the deploy.
          images.forEach { image ->
            context.pullImageIfNeeded(image, ttySink, fullySpecifiedCmd.platform)
          }
        }
        return deployFirstTag(ttySink, fullySpecifiedCmd)
      }

      // A caller-supplied builder takes precedence; otherwise a default builder is made from this
      // deployment's config.
      val builder = imageBuilder ?: DockerDefaultImageBuilder(ttySink, context.client, config, context.agent)
      val imageId = buildImage(builder)
      // A synthetic tag event for the new id is sent only when no tags are configured, and only if
      // the agent is a DockerAgentImpl.
      if (config.imageTags.isNullOrEmpty()) {
        (context.agent as? DockerAgentImpl)?.processSyntheticEvent(DockerEvent.Image.Tag(imageId))
      }

      // Looks the built id up locally; if it cannot be found, toDeployResult throws IOException.
      val deployResult = imageId.toDeployResult(context) as ContainerUpdateResultImpl
      // With build-only set, the result carries the image but no container.
      if (!config.isBuildImageOnly) {
        val container = context.createContainer(imageId, ttySink, config, pathMapper, fullySpecifiedCmd)
        deployResult.setNewAgentContainer(container)
      }
      return deployResult
    }
    finally {
      // Runs on success and on failure alike, so a deploy that throws still leaves the cursor
      // shown.
      ttySink.ttyCursorShow(true)
    }
  }

  private suspend fun deployFirstTag(
    ttySink: TtySink,
    fullySpecifiedCmd: CreateContainerCmd,
  ): DockerAgentApplication.ContainerUpdateResult {
    // Only the first tag is used; with ["app:1", "app:latest"] the deploy uses app:1.
    val tag = config.imageTags?.firstOrNull()
              ?: throw ApiTaskException(DockerAgentBundle.message("DockerAgentDeploymentImpl.either.image.tag.or.id.is.required"))
    if (config.isBuildImageOnly) {
      // Build-only mode just makes sure the image exists locally and creates no container.
      return context.pullImageIfNeeded(tag, ttySink, fullySpecifiedCmd.platform)
    }
    // ALWAYS pulls even when a local copy exists, then builds the container on the pulled image
    // id.
    if (config.pullImage == DockerAgentDeploymentConfig.PullImage.ALWAYS) {
      val imageDeployResult = context.pullImage(tag, ttySink, fullySpecifiedCmd.platform) as ContainerUpdateResultImpl
      val container = context.createContainer(imageDeployResult.imageId, ttySink, config, pathMapper, fullySpecifiedCmd)
      imageDeployResult.setNewAgentContainer(container)
      return imageDeployResult
    }
    // Any other pull policy goes through the two closure objects: the first runs under
    // safeCatching, the second is chained with recoverSafeCatching, and getOrThrow rethrows
    // whatever failure is left.
    return safeCatching(DockerAgentDeploymentImplRunDeployClosure3(this, tag, ttySink, fullySpecifiedCmd))
      .recoverSafeCatching(DockerAgentDeploymentImplRunDeployClosure4(this, ttySink, tag, fullySpecifiedCmd))
      .getOrThrow()
  }

  override fun toString(): String {
    // Produces something like DockerAgentDeploymentImpl$1b6d3586, using the identity hash in hex.
    return "${javaClass.simpleName}\$${Integer.toHexString(System.identityHashCode(this))}"
  }
}

/**
 * Takes the first component of the build result as the image id; a null id becomes an
 * ApiTaskException.
 */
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
    // Prefers the Docker-friendly message of the underlying cause, and falls back to the wrapper's
    // own message.
    val userFriendly = e.cause?.dockerUserFriendlyMessage() ?: e.message
    throw ApiTaskException(userFriendly)
  }
}

internal suspend fun DockerAgentContext.pullImage(imageTagOrId: String,
                                                  ttySink: TtySink,
                                                  platform: String?): ContainerUpdateResultImpl {
  // The platform is set on the tag before it becomes a repository config, so the pull asks for
  // that platform.
  val imageTag = DockerRepoTag.fromString(imageTagOrId).also { it.platform = platform }
  val repoConfig = imageTag.toAgentRepositoryConfig()

  // A "sha256:" reference is resolved only against local images and is never pulled.
  if (imageTagOrId.startsWith("sha256:")) {
    // special handling - no pulling for exact image hashes
    return imageTagOrId.toDeployResult(this)
  }

  try {
    // Suspends until the pull stream completes or reports an error.
    suspendCancellableCoroutine<Unit> { continuation ->
      val callback = object : DockerCallbackWithTtySink<PullResponseItem>(ttySink) {
        override fun onComplete() {
          super.onComplete()
          // Completion resumes normally; doOnError resumes with the throwable, which is then
          // rethrown here.
          continuation.resume(Unit)
        }

        override fun onNext(agentItem: PullResponseItem) {
          val wrappedItem = DockerResponseItem.fromAgentItem(agentItem).build()
          ttyHandler.handleItem(wrappedItem)
        }

        override fun doOnError(throwable: Throwable) {
          continuation.resumeWithException(throwable)
        }
      }

      // Cancelling the coroutine closes the callback, which ends the streaming pull.
      continuation.invokeOnCancellation { callback.close() }

      callback.use {
        // Pull progress items reach onNext, which wraps each one and hands it to the tty handler.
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

  // After the pull, the image is looked up again by the original string; if it is absent, the
  // error message names the fully qualified reference.
  val pulledImage =
    agent.findImageByIdOrTag(imageTagOrId).getOrThrow() ?: throw ApiTaskException(
      DockerAgentBundle.message("DockerAgentDeploymentImpl.no.such.image", imageTag.fullyQualifiedReference))

  return pulledImage.image.toDeployResult(this)
}

private suspend fun Image.toDeployResult(context: DockerAgentContext): ContainerUpdateResultImpl {
  // The inspection is best effort: any failure leaves it null, and the result is built anyway.
  val imageInspection = runCatching { context.agent.dockerClient.inspectImageCmd(id).execOnIO() }.getOrNull()
  return ContainerUpdateResultImpl(DockerAgentImageImpl(context, this, imageInspection))
}

internal suspend fun String.toDeployResult(context: DockerAgentContext): ContainerUpdateResultImpl {
  // Unlike the pull path, a missing image here raises IOException and not ApiTaskException.
  val image = (context.agent.findImageByIdOrTag(this).getOrThrow() ?: throw IOException("Cannot find image $this locally"))
  return ContainerUpdateResultImpl(image)
}

internal suspend fun DockerAgentContext.pullImageIfNeeded(imageTagOrId: String,
                                                          ttySink: TtySink,
                                                          platform: String?): ContainerUpdateResultImpl {
  // A local hit avoids the network entirely; the return inside run leaves the function early with
  // the pull result.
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

  // Prints the id and name first, then starts the container on the IO dispatcher through execOnIO.
  val startContainerCmd = agent.dockerClient.startContainerCmd(containerId)
  startContainerCmd.execOnIO()
}

internal suspend fun DockerAgentContext.createContainer(imageId: String,
                                                        ttySink: TtySink,
                                                        config: DockerAgentDeploymentConfig,
                                                        pathMapper: DockerAgentPathMapper,
                                                        cmd: CreateContainerCmd): DockerAgentContainer {

  // The cast assumes the deployment config also implements DockerAgentContainerConfig; any other
  // type throws ClassCastException.
  val containerConfig = DockerAgentContainerConfigImpl(config as DockerAgentContainerConfig, agent.advancedSettingsProvider)

  // Only an explicit false triggers removal; null keeps existing containers.
  if (config.isKeepExistingContainer == false) {
    val previousContainer = findPreviousContainer(config)
    if (previousContainer != null) {
      ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.existing.container.found.removing", previousContainer),
                                TtySink.Colors.BLUE)
      // withForce removes the earlier container even if it is running.
      val removeContainerCmd = client.removeContainerCmd(previousContainer).withForce(true)
      removeContainerCmd.execOnIO()
    }
  }

  ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.creating.container"), TtySink.Colors.BLUE)
  val containerCmd = client.createContainerCmd(imageId)

  // Mounts are combined before the priority merge, so mounts from both commands reach
  // containerCmd.
  cmd.mergeMountsWith(containerConfig.containerCmdConfig)
  CreateContainerCmdValueTransfers.createMergeForDeploy(pathMapper).mergeWithPriority(containerConfig,
                                                                                      cmd,
                                                                                      containerCmd)
  // Set after the merge, so no merged value can replace the image id.
  containerCmd.withImage(imageId)
  containerCmd.withAllBoundPortsExposed()

  // The code only ever turns the tty on; it never switches it off explicitly.
  if (config.withTty()) containerCmd.withTty(true)
  val createContainerResponse = containerCmd.execOnIO()
  val containerId = createContainerResponse.id

  // Null warnings are skipped; each remaining one is printed in orange.
  createContainerResponse.warnings?.filterNotNull()?.forEach { warning ->
    ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerAgentDeploymentImpl.warning", warning), TtySink.Colors.ORANGE)
  }

  // The container is started only when the agent is connected and create-only is off; the
  // configured name wins over the inspected one.
  if (agent.isConnected && !config.isCreateContainerOnly) {
    val effectiveContainerName = safeQuote(config.containerName.nullize()
                                           ?: client.inspectContainerCmd(containerId).execOnIO().name)
    startContainer(containerId, effectiveContainerName, ttySink)
  }
  // Re-reads the created container through the agent so the caller gets a DockerAgentContainer.
  return agent.findContainer(containerId).getOrThrow() ?: throw ApiTaskException(
    DockerAgentBundle.message("DockerAgentDeploymentImpl.cannot.find.created.container", containerId))
}

/**
 * Concatenates this command's mounts with cmd's, and distinct keeps the first copy of each: [a, b]
 * + [b, c] gives [a, b, c]. Nothing is written when this hostConfig is null.
 */
private fun CreateContainerCmd.mergeMountsWith(cmd: CreateContainerCmd) {
  val mountListFromConfig1 = this.hostConfig?.mounts ?: emptyList()
  val mountListFromConfig2 = cmd.hostConfig?.mounts ?: emptyList()
  this.hostConfig?.withMounts((mountListFromConfig1 + mountListFromConfig2).distinct())
}

private suspend fun DockerAgentContext.findPreviousContainer(config: DockerAgentDeploymentConfig): String? {
  val containerNameFromConfig = config.containerName
  val labelsFromConfig = config.labels

  // A configured name takes priority over labels. Docker lists names with a leading slash, so
  // "web" is matched as "/web".
  val matchesContainerContract = (if (!containerNameFromConfig.isNullOrEmpty()) {
    val cleanName = if (containerNameFromConfig.startsWith("/")) containerNameFromConfig else "/$containerNameFromConfig"
    { container: Container -> container.names?.contains(cleanName) == true }
  }
  else if (labelsFromConfig != null) {
    // Uses the first label accepted by the filter, and compares its value with each container's
    // value for the run-configuration label key.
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
    // With no name and no usable label there is nothing to match against, so no container is
    // removed.
    null
  }) ?: return null

  // withShowAll includes stopped containers; the id of the first match is returned.
  val allContainers = agent.dockerClient.listContainersCmd().withShowAll(true).execOnIO()
  return allContainers.firstOrNull(matchesContainerContract)?.id
}

internal val DockerAgentDeploymentConfig.fullySpecifiedCreateContainerCmd: CreateContainerCmd
  get() {
    val config = containerCmdConfig
    // Without custom run options, containerCmdConfig is returned unchanged and containerName is
    // not applied.
    val runCliOptions = customRunOptions ?: return config

    // Relative paths in the options are resolved against the custom context folder, or else
    // against the folder holding the configured file.
    val contextFolder = customContextFolder ?: file?.parentFile

    val parser = DockerRunCliParser()
    if (contextFolder != null) {
      parser.contextFolder = contextFolder
    }

    // Parses the options into the config object itself, so the returned command is that same
    // object.
    parser.parse(config, runCliOptions)
    // Applied after parsing, so the configured container name overrides any name given in the
    // options.
    this.containerName?.let { config.withName(it) }

    return config
  }

/**
 * Quotes text for display: "web" becomes "'web'" and null becomes "".
 */
private fun safeQuote(text: String?) = if (text == null) "" else "'$text'"
