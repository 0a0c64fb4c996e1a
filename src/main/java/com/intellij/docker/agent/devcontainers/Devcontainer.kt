/*
 * Wraps a Docker container and its agent as a devcontainer, where subclasses supply stop, delete
 * and the actual start, and the compose or plain subclass is chosen from the container's compose
 * data. Settings come from container labels: the on-start script, shutdown action, backend port,
 * backend environment and display name. A JSON config sits in a file inside the container, at the
 * path given by the DEVCONTAINER_CONFIG_PATH environment variable; readConfig pulls it out as a
 * tar archive and modifyConfigFile writes a changed copy back. Lifecycle scripts run command by
 * command, either in the container through docker exec or through the agent's CLI.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.util.getComposeData
import com.intellij.docker.agent.util.mapJsonTo
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import com.intellij.docker.agent.DockerAgentDeployment
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.hasRootUser
import com.intellij.docker.agent.remote.exec
import com.intellij.docker.agent.util.TarCompressionUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.future.await
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

abstract class Devcontainer(public val agentContainer: DockerAgentContainer, public val agent: DockerAgent) {
  public val id: String
    get() = agentContainer.containerId

  public val isRunning: Boolean
    get() = agentContainer.containerAdditionalData?.isRunning ?: false

  public abstract val containerName: String

  public abstract suspend fun stop()

  public abstract suspend fun delete()

  /**
   * Runs the subclass start first and only then the on-start script, executed inside the container
   * via docker exec; without the label nothing more happens.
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

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Runtime classes must match, so a compose and a plain devcontainer with the same id are never
    // equal.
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
       * Encoding and decoding share this one Json instance, so both use the same settings.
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
     * Containers with compose data become compose devcontainers; all others become plain docker
     * devcontainers.
     */
    public fun DockerAgentContainer.toDevcontainer(agent: DockerAgent): Devcontainer =
      if (this@toDevcontainer.getComposeData() != null) {
        DockerComposeDevcontainer(this@toDevcontainer, agent)
      }
      else {
        DockerDevcontainer(this@toDevcontainer, agent)
      }
  }
}

/**
 * With useShell the parts are joined by spaces into one sh -c string, e.g. [echo, hi] becomes sh
 * -c "echo hi"; otherwise the parts are passed as separate arguments.
 */
private fun DevcontainerJsonModel.LifecycleScript.Command.toArgs(): List<String> = if (useShell) {
  listOf("sh", "-c", command.joinToString(" "))
}
else command

// Runs every command of the script one after another; the terminal cursor is shown while they run.
internal suspend fun DevcontainerJsonModel.LifecycleScript.execute(
  workingDirectory: String? = null,
  executor: (DevcontainerJsonModel.LifecycleScript.Command) -> Pair<Cli, List<String>>,
): Unit = supervisorScope {
  // The printer is taken from the coroutine context and may be absent, in which case the cursor
  // calls are skipped.
  val printer = coroutineContext[DockerAgentDeployment.DeployTtyPrinterKey]
  val pipe = printer?.pipe
  try {
    pipe?.setShowCursor(true)
    commands.forEach { command ->
      coroutineScope(DevcontainerExecuteClosure2x1x1(executor, command, pipe, workingDirectory))
    }
  }
  finally {
    // In finally so the cursor is hidden again even when a command fails or the scope is
    // cancelled.
    pipe?.setShowCursor(false)
  }
}

/**
 * Each command becomes docker exec -i with the container id, followed by the command's arguments.
 */
suspend fun DevcontainerJsonModel.LifecycleScript.execute(container: DockerAgentContainer, agent: DockerAgent) =
  execute { command -> Pair(agent.cliFacade.docker(), listOf("exec", "-i", container.containerId) + command.toArgs()) }

suspend fun DevcontainerJsonModel.LifecycleScript.execute(agent: DockerAgent, workingDirectory: String? = null) =
  execute(workingDirectory) { command ->
    val commandArgs = command.toArgs()
    // The first argument names the program and the rest are passed to it; an empty argument list
    // makes first() throw.
    Pair(agent.cliFacade.general(commandArgs.first()), commandArgs.drop(1))
  }

fun Devcontainer.shouldStopAfterShutdown(): Boolean {
  val shutdownAction = agentContainer.containerLabels["com.intellij.devcontainer.shutdown.action"]
  // A missing label counts as a stop action, so only a label with some other value makes this
  // return false.
  return shutdownAction == "stopCompose" || shutdownAction == "stopContainer" || shutdownAction == null
}

val Devcontainer.hasRootUser: Boolean get() = agentContainer.hasRootUser

val Devcontainer.backendPort: Int
  get() = agentContainer.containerLabels.let {
    // The devcontainer label wins over IDEA_BACKEND_PORT; if neither exists error throws, and a
    // non-numeric value makes toInt throw.
    it["com.intellij.devcontainer.backend.port"]
    ?: it["IDEA_BACKEND_PORT"]
    ?: error("Backend port is not specified")
  }.toInt()

val Devcontainer.backendEnvs: Map<String, String>?
  get() = agentContainer.containerLabels["com.intellij.devcontainer.backend.envs"]
    ?.mapJsonTo<Map<String, String>>()
    ?.let { envs ->
      val containerEnvs = agentContainer.containerAdditionalData?.envVars?.associate { it.name to it.value }.orEmpty()

      // Substitutes ${containerEnv:NAME} and ${containerEnv:NAME:default} with the container's environment values
      fun normalize(v: String): String =
        Regex("""\$\{containerEnv:(\w+)(?::([^}]+))?}""").replace(v) { match ->
          val varName = match.groupValues[1]
          // Group 2 is empty when no default is written, so the value is the container's variable,
          // then the default, then the original text unchanged; e.g. ${containerEnv:HOME:/root}
          // gives the container's HOME if set, else /root.
          val defaultVal = match.groupValues[2]
          containerEnvs[varName]
          ?: defaultVal.takeIf { it.isNotEmpty() }
          ?: match.value
        }

      // Keys are substituted too; if two keys end up equal, toMap keeps the later pair.
      envs
        .map { (k, v) -> normalize(k) to normalize(v) }
        .toMap()
    }

/**
 * command -v exits with 0 only when the shell inside the container finds the command.
 */
suspend fun Devcontainer.has(command: String) =
  agent.exec(agentContainer.containerId, "sh", "-c", "command -v $command").exitCode.await() == 0

suspend fun Devcontainer.waitForHostPort() =
  withTimeoutOrNull(10_000L) {
    // Takes the first value the flow emits; if none arrives within 10 seconds the timeout yields
    // null and error throws.
    flow(DevcontainerWaitForHostPortClosure2x1(this@waitForHostPort)).first().hostPort
  } ?: error("Cannot find exposed container port")

val Devcontainer.configPath: String?
  get() {
    // Null when the container data, its environment or the variable itself is missing.
    return agentContainer.containerAdditionalData?.envVars?.associate { it.name to it.value }?.get("DEVCONTAINER_CONFIG_PATH")
  }

suspend fun Devcontainer.readConfig(): Devcontainer.Config {
  val configPath = configPath ?: error("Cannot find devcontainer config file path")

  val fileData = withContext(Dispatchers.IO) {
    // The copied file arrives as a tar archive; only its first entry is read, and the blocking
    // read runs on the IO dispatcher.
    TarCompressionUtil.getTarEntries(agentContainer.copyArchiveFromContainer(configPath).await()).first().stream.readAllBytes()
  }

  return Devcontainer.Config.decodeFromString(fileData.toString(Charsets.UTF_8))
}

/**
 * A config without connection params gives an empty map.
 */
suspend fun Devcontainer.getConnectionParams(): Map<String, String> = readConfig().connectionParams.orEmpty()

suspend fun Devcontainer.modifyConfigFile(modify: (Devcontainer.Config) -> Devcontainer.Config) {
  // Read-modify-write: the whole config is reread, transformed, encoded as UTF-8 JSON and written
  // back to the same path; readConfig runs first and already fails when the path is absent.
  agentContainer.copyContentToContainer(
    modify(readConfig()).let { with(Devcontainer.Config) { it.encodeToString() }.toByteArray(Charsets.UTF_8) },
    configPath!!
  )
}

/**
 * Null when the label is absent.
 */
val Devcontainer.presentableName: String? get() = agentContainer.containerLabels["com.intellij.devcontainer.presentable.name"]
