/*
 * Answers run-target introspection requests against a Docker image by starting one throwaway
 * container from it and reading the image's inspect JSON. The container future is created on first
 * use and shared, so script execution and shutdown all chain onto the same container. Environment
 * variable lookups wait for that container, then parse the image's declared Env array into a map
 * once and reuse it. The platform is always reported as UNIX, and shutdown removes the container
 * asynchronously.
 */
package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentSourceType
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.Platform
import com.intellij.execution.process.ProcessIOExecutorService
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetPlatform
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.NlsSafe
import java.util.concurrent.CompletableFuture

/**
 * The implementation of reading the environment variables from the image.
 */
internal class DockerTargetIntrospectable(
  private val docker: RemoteDockerRuntime,
  private val agentImage: DockerAgentImage,
  internal val ttySink: TtySink
) : LanguageRuntimeType.Introspectable() {

  /**
   * Synchronized lazy init ensures concurrent first callers start exactly one container rather
   * than one each.
   */
  private val containerLater: CompletableFuture<RemoteDockerApplicationRuntime> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
    initContainer()
  }

  /**
   * Values come from the image metadata, not from the running container, but are only parsed after
   * the container future completes, so a failed launch also fails every lookup.
   */
  private val envVarsMap: CompletableFuture<Map<String, String>> by lazy {
    containerLater.thenCompose { initEnvironmentVariables() }
  }

  private val targetPlatform: CompletableFuture<TargetPlatform> = CompletableFuture.completedFuture(TargetPlatform(Platform.UNIX))

  override fun getTargetPlatform(): CompletableFuture<TargetPlatform> {
    return targetPlatform
  }

  /**
   * Runs on the process I/O pool after the container is ready; a launch failure propagates as the
   * returned future's exception.
   */
  override fun promiseExecuteScript(script: List<String>): CompletableFuture<ProcessOutput> {
    return containerLater.thenComposeAsync({
                                             it.execInContainer(script, ttySink)
                                           }, ProcessIOExecutorService.INSTANCE)
  }

  fun shutdown() {
    ttySink.ttyPrintln(DockerBundle.message("DockerTargetIntrospectable.removing.introspection.container"))
    // Removal is queued after the container future and not awaited, so shutdown returns before the
    // container is gone.
    containerLater.thenAcceptAsync { it.removeContainer() }
  }

  /**
   * Missing names resolve to null rather than failing, and each lookup logs its own result line.
   */
  override fun promiseEnvironmentVariable(@NlsSafe varName: String): CompletableFuture<String?> {
    return envVarsMap.thenApply {
      it[varName].also {
        if (it == null) {
          ttySink.info(DockerBundle.message("DockerTargetIntrospectable.introspecting.variable.not.found", varName))
        }
        else {
          ttySink.info(DockerBundle.message("DockerTargetIntrospectable.introspecting.variable.result", varName, it))
        }
      }
    }
  }

  private fun initContainer(): CompletableFuture<RemoteDockerApplicationRuntime> {
    val result = CompletableFuture<RemoteDockerApplicationRuntime>()

    val deployConfig = object : DockerAgentDeploymentConfig {
      override fun getEntrypoint(): Array<String> = emptyArray()
      override fun getImageTags(): Array<String> = arrayOf(agentImage.imageId)
      // For an id like "sha256:abcdef1234..." this yields "abcdef12.introspect.<millis>"; the
      // timestamp keeps repeated runs from clashing on names.
      override fun getContainerName(): String =
        agentImage.imageId.removePrefix("sha256:").takeFirstChars(8) + ".introspect." + System.currentTimeMillis()
      // keeps the container running so that scripts can be executed in it
      override fun getCommand(): Array<String> = arrayOf("tail", "-f", "/dev/null")
      override fun sourceType(): String = DockerAgentSourceType.IMAGE.name
    }

    ttySink.info(DockerBundle.message("DockerTargetIntrospectable.launching.introspection.container"))

    // Creation blocks, so it runs on a pooled thread and the caller only receives the pending
    // future.
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        RemoteDockerApplicationRuntime.create(docker, deployConfig).also {
          ttySink.info(DockerBundle.message("DockerTargetIntrospectable.introspection.container.launched", it.containerId.takeFirstChars(12)))
          result.complete(it)
        }
      }
      catch (e: Exception) {
        result.completeExceptionally(e)
      }
    }

    return result
  }

  internal fun initEnvironmentVariables(): CompletableFuture<Map<String, String>> {
    ttySink.info(DockerBundle.message("DockerTargetIntrospectable.introspecting.introspecting.image.environment.variables"))

    return agentImage.inspectJson().thenApply { inspectJson ->
      LOG.debug("initEnvironmentVariables: inspectJson computed")
      LOG.trace("initEnvironmentVariables: inspectJson: $inspectJson")

      // Only the first "Env" array in the JSON is used; no match or null JSON yields an empty
      // list.
      val envs = inspectJson?.let { ENV_JSON_PATTERN.find(it)?.groups as? MatchNamedGroupCollection }?.get("envs")?.value
                   ?.split(ENV_INNER_SEPARATOR) ?: listOf()

      ttySink.info(DockerBundle.message("DockerTargetIntrospectable.introspecting.image.done", envs.size))

      if (LOG.isDebugEnabled) {
        LOG.debug("initEnvironmentVariables: envList: $envs")
      }

      // Separators include quotes but not commas, so pieces such as "" or "," appear and are
      // dropped here, along with any entry whose value itself contains '='; "A=1" becomes A to 1.
      envs.map { it.split('=') }.filter { it.size == 2 }.associate { splitList: List<String> -> splitList[0] to splitList[1] }
    }
  }

  companion object {
    private val LOG by lazy { Logger.getInstance(DockerTargetIntrospectable::class.java) }
    /**
     * Captures everything between the brackets after "Env", across lines, up to the first closing
     * bracket.
     */
    private val ENV_JSON_PATTERN = """(?s)"Env"\s*:\s*\[(?<envs>[^\]]+)]""".toRegex()
    private val ENV_INNER_SEPARATOR = """(["\r\n\t]|\s)+""".toRegex()

    /**
     * Strings shorter than the length are returned whole instead of throwing.
     */
    private fun String.takeFirstChars(length: Int): String = substring(0, minOf(this.length, length))

    private fun String.normalizeLineBreaks(): String = Regex("[\n\r]+").replace(this, "\r\n").trim('\r', '\n')
  }
}
