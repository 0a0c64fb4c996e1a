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

class DockerAgentDeploymentImpl(
  internal val context: DockerAgentContext,
  internal val config: DockerAgentDeploymentConfig,
  internal val pathMapper: DockerAgentPathMapper,
) : DockerAgentDeployment {

  companion object {
    private val LOGGER = LoggerFactory.getLogger(DockerAgentDeploymentImpl::class.java)
  }

  init {
    LOGGER.debug("DockerAgentDeploymentImpl:<init>: {}", this)
  }

  override suspend fun deploy(
    imageBuilder: DockerImageBuilder?,
  ): DockerAgentApplication.ContainerUpdateResult {
    val printer = coroutineContext[DockerAgentDeployment.DeployTtyPrinterKey]
    // Without a printer in the coroutine context, output goes to TtySink.NULL.
    val ttySink = printer?.pipe?.asTtySink() ?: TtySink.NULL
    val deployResult = ApiTask { runDeploy(ttySink, imageBuilder) }.perform().getOrThrow()
    return deployResult
  }

  override fun deployAsync(
    imageBuilder: DockerImageBuilder?,
  ): CompletableFuture<DockerAgentApplication.ContainerUpdateResult> {
    // The async variant never writes progress output, since it always passes TtySink.NULL.
    return context.promiseApiTask { runDeploy(TtySink.NULL, imageBuilder) }
  }

  private suspend fun runDeploy(
    ttySink: TtySink,
    imageBuilder: DockerImageBuilder?,
  ): DockerAgentApplication.ContainerUpdateResult {
    try {
      // valueOf throws IllegalArgumentException if the configured source type string does not
      // match an enum constant exactly.
      val sourceType = DockerAgentSourceType.valueOf(config.sourceType())
      val fullySpecifiedCmd = config.getFullySpecifiedCreateContainerCmd()
      if (sourceType == DockerAgentSourceType.IMAGE) {
        config.getImplicitlyRequiredImages()?.let { images ->
          ttySink.coloredTtyPrintln(
            DockerAgentBundle.message(
              "DockerAgentDeploymentImpl.checking.implicitly.required.image.dependencies",
              images.joinToString(", ")
            ),
            TtySink.Colors.BLUE
          )
          images.forEach { image ->
            context.pullImageIfNeeded(image, ttySink, fullySpecifiedCmd.platform)
          }
        }
        // Image-sourced deployments never build; they return here before any image builder is
        // created.
        return deployFirstTag(ttySink, fullySpecifiedCmd)
      }

      val builder = imageBuilder ?: DockerDefaultImageBuilder(ttySink, context.client, config, context.agent)
      val imageId = builder.buildImage()
      // With no tags configured the built image would otherwise produce no tag event, so a
      // synthetic one is emitted for the image id.
      if (config.imageTags.isNullOrEmpty()) {
        (context.agent as? DockerAgentImpl)?.processSyntheticEvent(DockerEvent.Image.Tag(imageId))
      }

      val deployResult = imageId.toDeployResult(context) as ContainerUpdateResultImpl
      // In build-only mode the result carries only the image, with no container attached.
      if (!config.isBuildImageOnly) {
        val container = context.createContainer(imageId, ttySink, config, pathMapper, fullySpecifiedCmd)
        deployResult.setNewAgentContainer(container)
      }
      return deployResult
    }
    finally {
      // The cursor is re-shown on every exit path, including exceptions from pulling, building or
      // container creation, so the terminal is never left with a hidden cursor.
      ttySink.ttyCursorShow(false)
    }
  }

  private suspend fun deployFirstTag(
    ttySink: TtySink,
    fullySpecifiedCmd: CreateContainerCmd,
  ): DockerAgentApplication.ContainerUpdateResult {
    // Only the first configured tag is deployed; an absent or empty tag list is an error.
    val tag = config.imageTags?.firstOrNull()
              ?: throw ApiTaskException(DockerAgentBundle.message("DockerAgentDeploymentImpl.either.image.tag.or.id.is.required"))
    if (config.isBuildImageOnly) {
      return context.pullImageIfNeeded(tag, ttySink, fullySpecifiedCmd.platform)
    }
    if (config.pullImage == DockerAgentDeploymentConfig.PullImage.ALWAYS) {
      val imageDeployResult = context.pullImage(tag, ttySink, fullySpecifiedCmd.platform) as ContainerUpdateResultImpl
      val container = context.createContainer(imageDeployResult.imageId, ttySink, config, pathMapper, fullySpecifiedCmd)
      imageDeployResult.setNewAgentContainer(container)
      return imageDeployResult
    }
    // The first closure is tried; if it fails, the second closure is used as the fallback, and a
    // failure there is rethrown.
    return safeCatching(DockerAgentDeploymentImplRunDeployClosure3(this, tag, ttySink, fullySpecifiedCmd))
      .recoverSafeCatching(DockerAgentDeploymentImplRunDeployClosure4(this, ttySink, tag, fullySpecifiedCmd))
      .getOrThrow()
  }

  override fun toString(): String {
    // Identity hash, not field values, so the string is stable and cheap for debug logging.
    return "${javaClass.simpleName}\$${Integer.toHexString(System.identityHashCode(this))}"
  }
}
