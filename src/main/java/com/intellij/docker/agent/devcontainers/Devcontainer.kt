package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.util.getComposeData
import com.intellij.docker.agent.util.mapJsonTo
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

abstract class Devcontainer(public val agentContainer: DockerAgentContainer, public val agent: DockerAgent) {
  public val id: String
    get() = agentContainer.containerId

  /**
   * A container with no additional data counts as not running.
   */
  public val isRunning: Boolean
    get() = agentContainer.containerAdditionalData?.isRunning ?: false

  public abstract val containerName: String

  public abstract suspend fun stop()

  public abstract suspend fun delete()

  /**
   * The on-start script runs only after doStart returns, so it executes inside an already started
   * container; a missing label or a null parse result skips it.
   */
  public suspend fun start() {
    doStart()
    // The on-start lifecycle script is stored as JSON in the container labels
    val onStart: DevcontainerJsonModel.LifecycleScript? =
      (agentContainer.containerLabels[IDEA_DEVCONTAINER_ON_START_LABEL] as String?)?.mapJsonTo(DevcontainerStartInlinedMapJsonToClosure())
    if (onStart == null) return
    onStart.execute(agentContainer, agent)
  }

  protected abstract suspend fun doStart()

  /**
   * Identity is the Docker container id alone, so two wrappers around the same container are equal
   * even with different agents; the exact class must match too.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as Devcontainer
    return id == other.id
  }

  override fun hashCode(): Int = id.hashCode()

  @Serializable
  public data class Config(
    val connectionParams: Map<String, String>?,
    val gitConfig: Git?,
    val forwardPorts: Map<String, DevcontainerJsonModel.PortAttribute>?,
    val initializationCommands: InitializationCommands?,
    val postAttachCommands: DevcontainerJsonModel.LifecycleScript?,
  ) {
    public companion object {
      /**
       * One shared Json instance, so encodeToString and decodeFromString use the same settings and
       * a stored Config reads back the same way.
       */
      private val json: Json = Json(builderAction = DevcontainerConfigCompanionJsonClosure)

      public fun Config.encodeToString(): String = json.encodeToString(this)
      public fun decodeFromString(string: String): Config = json.decodeFromString(string)
    }

    @Serializable
    public data class Git(val url: String, val branch: String, val workingDirectory: String, val isInitialized: Boolean)

    @Serializable
    public data class InitializationCommands(
      val isPerformed: Boolean,
      val postCreateCommand: DevcontainerJsonModel.LifecycleScript?,
      val updateContentCommand: DevcontainerJsonModel.LifecycleScript?,
    )
  }

  public companion object {
    public const val IDEA_DEVCONTAINER_BACKEND_PORT_LABEL: String = "com.intellij.devcontainer.backend.port"
    public const val IDEA_DEVCONTAINER_SHUTDOWN_LABEL: String = "com.intellij.devcontainer.shutdown.action"
    public const val IDEA_DEVCONTAINER_ON_START_LABEL: String = "com.intellij.devcontainer.on.start"
    public const val IDEA_DEVCONTAINER_REMOTE_ENVS: String = "com.intellij.devcontainer.backend.envs"
    public const val IDEA_DEVCONTAINER_PRESENABLE_NAME: String = "com.intellij.devcontainer.presentable.name"
    public const val IDEA_DEVCONTAINER_ID: String = "com.intellij.devcontainer.id"
    public const val CONFIG_PATH_ENV: String = "DEVCONTAINER_CONFIG_PATH"

    /**
     * A container with compose data becomes a DockerComposeDevcontainer and any other container a
     * DockerDevcontainer, so every container maps to exactly one kind.
     */
    public fun DockerAgentContainer.toDevcontainer(agent: DockerAgent): Devcontainer =
      if (getComposeData(this@toDevcontainer) != null) {
        DockerComposeDevcontainer(this@toDevcontainer, agent)
      }
      else {
        DockerDevcontainer(this@toDevcontainer, agent)
      }
  }
}
