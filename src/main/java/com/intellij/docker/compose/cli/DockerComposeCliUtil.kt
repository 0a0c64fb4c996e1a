/*
 * Builds and starts Docker Compose command lines. It picks either a standalone compose binary or
 * the docker binary with a "compose" subcommand, judged only by how the configured compose path
 * ends. Each build*Command function makes a typed builder and presets the engine host and TLS
 * settings from a cloud configuration. Callers then add subcommand options, buildCommandLine turns
 * the builder's CommandLineData into a plain or PTY GeneralCommandLine, and run starts it and
 * wraps the process in a handler. PTY options are converted both ways between the platform's
 * PtyOptions and DockerComposeLocalPtyOptions, and DockerComposeCliUtil repeats the top-level
 * functions as static methods for Java callers.
 */
package com.intellij.docker.compose.cli

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerComposeRemoveImagesOnDown
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerSettings
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeBuildCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeDownCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeExecCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposePullCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeRestartCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeRmCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeRunCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeStartCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeStopCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeUpCliBuilder
import com.intellij.docker.agent.util.CommandLineData
import com.intellij.docker.agent.util.DockerComposeLocalPtyOptions
import com.intellij.docker.agent.util.defaultDockerComposePtyOptions
import com.intellij.docker.agent.util.fixApiUrlSchema
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.docker.cli.DockerComposeCommandProcessHandler
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.docker.settings.DockerToolsConfigurable
import com.intellij.execution.ExecutionException
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.LocalPtyOptions
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.execution.target.PtyOptions
import com.intellij.execution.target.local.LocalTargetPtyOptions
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationDisplayType
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.ArrayUtilRt
import com.intellij.util.EnvironmentUtil
import com.intellij.util.text.nullize
import org.jetbrains.annotations.ApiStatus

/**
 * Shared group for the balloon warnings this file shows, which are raised by
 * notifyDockerComposeExecutionFailed.
 */
private val notificationGroup =
  NotificationGroup("Docker Compose", NotificationDisplayType.BALLOON, true)

/**
 * This is a plain suffix test on the configured path. "/usr/bin/docker" and "C:\\bin\\docker.exe"
 * give true, while "/usr/local/bin/docker-compose" gives false, because "docker-compose" ends in
 * "compose". Any path whose name merely ends in "docker", such as "mydocker", also counts as v2.
 */
fun DockerSettings.isUseComposeV2(): Boolean {
  return listOf("docker", "docker.exe").any { dockerComposePath.endsWith(it) }
}

/**
 * Copies the deployment settings onto this up builder and returns the same builder. The
 * forced-build flag is asked of DockerComposeDeploymentSourceType instead of read from the
 * settings. upTimeout is a string: "30" gives 30, while "" or "abc" pass null to withTimeout.
 */
fun DockerComposeUpCliBuilder.from(settings: DockerDeploymentConfiguration): DockerComposeUpCliBuilder = apply {
  withServices(*ArrayUtilRt.toStringArray(settings.services))
    .withForcedBuild(DockerComposeDeploymentSourceType.getInstance().isForceBuild(settings))
    .withProfiles(settings.profiles)
    .withNoDeps(settings.isUpNoDeps)
    .withDetached(settings.isUpDetach)
    .withCompatibilityMode(settings.isEnableCompatibilityMode)
    .withAttachDependencies(settings.isUpAttachDependencies)
    .withNoBuild(settings.isUpNoBuild)
    .withNoStart(settings.isUpNoStart)
    .withRemoveOrphans(settings.isUpRemoveOrphans)
    .withForceRecreate(settings.isUpForceRecreate)
    .withRenewAnonVolumes(settings.isUpRenewAnonVolumes)
    .withAbortOnContainerExit(settings.isUpAbortOnContainerExit)
    .withNoRecreate(settings.isUpNoRecreate)
    .withAlwaysRecreate(settings.isUpAlwaysRecreate)
    .withTimeout(settings.upTimeout.toIntOrNull())
    .withExitCodeFrom(settings.upExitCodeFromService)
    .withScaledServices(settings.upScaledServices)
}

/**
 * For v2 the configured path is the docker binary, so it gets a DockerCliExecutor. Otherwise it is
 * run as a general executable.
 */
fun composeCliOrDockerIfV2(): CliExecutor {
  val isUseComposeV2 = DockerSettings.getInstance().isUseComposeV2()
  val dockerComposePath = DockerSettings.getInstance().dockerComposePath

  return if (isUseComposeV2) {
    DockerCliExecutor(exe = dockerComposePath)
  } else {
    CliExecutor(dockerComposePath)
  }
}

/**
 * Uses the same v2 rule as composeCliOrDockerIfV2, but asks the facade for the executor. The casts
 * throw ClassCastException if the facade returns something that is not a CliExecutor.
 */
fun DockerCliFacade.composeOrDockerIfV2(): CliExecutor {
  val isUseComposeV2 = DockerSettings.getInstance().isUseComposeV2()
  val dockerComposePath = DockerSettings.getInstance().dockerComposePath

  return if (isUseComposeV2) {
    docker(dockerComposePath) as CliExecutor
  } else {
    general(dockerComposePath) as CliExecutor
  }
}

@JvmOverloads
fun createDockerComposeCommandline(ptyOptions: PtyOptions? = null): GeneralCommandLine {
  val settings = DockerSettings.getInstance()
  return createCommandLine(ptyOptions).apply {
    withExePath(settings.dockerComposePath)

    if (settings.isUseComposeV2()) {
      withParameters("compose")
    }
  }
}

/**
 * Null options give a plain GeneralCommandLine with no terminal. Local target options are applied
 * whole, including console mode and ConPTY flags. Any other PtyOptions contribute only their
 * column and row counts.
 */
fun createCommandLine(ptyOptions: PtyOptions?): GeneralCommandLine {
  return if (ptyOptions != null) {
    PtyCommandLine().apply {
      if (ptyOptions is LocalTargetPtyOptions) {
        // support custom LocalPtyOptions
        withOptions(ptyOptions.localPtyOptions)
      } else {
        withInitialColumns(ptyOptions.initialColumns)
          .withInitialRows(ptyOptions.initialRows)
      }
    }
  } else {
    GeneralCommandLine()
  }
}

/**
 * Calls build() once and uses its result for every part of the command line. Its PTY options pass
 * through toTargetPtyOptions, so null there yields a non-PTY command line.
 */
fun AbstractDockerComposeCmdCliBuilder<*>.buildCommandLine(): GeneralCommandLine {
  val commandLineData = build()

  return createDockerComposeCommandline(commandLineData.ptyOptions.toTargetPtyOptions()).apply {
    // Appended after the executable and any "compose" subcommand added by
    // createDockerComposeCommandline.
    addParameters(commandLineData.parameters)
    withEnvironment(commandLineData.envVars)

    // Maps the builder's parent-environment kind one to one onto GeneralCommandLine's. Null leaves
    // the command line's own default in place.
    when (commandLineData.parentEnvironmentType) {
      CommandLineData.ParentEnvironmentType.NONE -> {
        withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.NONE)
      }

      CommandLineData.ParentEnvironmentType.CONSOLE -> {
        withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE)
      }

      CommandLineData.ParentEnvironmentType.SYSTEM -> {
        withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.SYSTEM)
      }

      null -> {}
    }

    withWorkDirectory(commandLineData.workingDir)
  }
}

/**
 * Builds the command line and has the executor start it; a start failure comes out as
 * ExecutionException. The handler receives both the process and the command line that produced it.
 */
@Throws(ExecutionException::class)
fun AbstractDockerComposeCmdCliBuilder<*>.run(executor: CliExecutor): KillableColoredProcessHandler {
  val commandLine = buildCommandLine()
  return DockerComposeCommandProcessHandler(executor.createProcess(commandLine), commandLine)
}

/**
 * Takes the executor from the remote runtime agent's CLI facade under the same v2 rule, then
 * starts the command as the local overload does.
 */
@ApiStatus.Internal
@Throws(ExecutionException::class)
fun AbstractDockerComposeCmdCliBuilder<*>.run(remoteDockerRuntime: RemoteDockerRuntime): KillableColoredProcessHandler {
  val executor = remoteDockerRuntime.agent.cliFacade.composeOrDockerIfV2()
  return run(executor)
}

/**
 * Each build*Command makes a fresh builder for one subcommand with only the engine connection
 * preset. Callers chain the subcommand's own options onto the returned builder.
 */
fun buildRunCommand(configuration: DockerCloudConfiguration): DockerComposeRunCliBuilder =
  initBuilder(configuration, DockerComposeRunCliBuilder())

fun buildUpCommand(configuration: DockerCloudConfiguration): DockerComposeUpCliBuilder =
  initBuilder(configuration, DockerComposeUpCliBuilder())

fun buildExecCommand(configuration: DockerCloudConfiguration): DockerComposeExecCliBuilder =
  initBuilder(configuration, DockerComposeExecCliBuilder())

fun buildDownCommand(configuration: DockerCloudConfiguration): DockerComposeDownCliBuilder =
  initBuilder(configuration, DockerComposeDownCliBuilder())

fun buildStartCommand(configuration: DockerCloudConfiguration): DockerComposeStartCliBuilder =
  initBuilder(configuration, DockerComposeStartCliBuilder())

fun buildRestartCommand(configuration: DockerCloudConfiguration): DockerComposeRestartCliBuilder =
  initBuilder(configuration, DockerComposeRestartCliBuilder())

fun buildStopCommand(configuration: DockerCloudConfiguration): DockerComposeStopCliBuilder =
  initBuilder(configuration, DockerComposeStopCliBuilder())

fun buildPullCommand(configuration: DockerCloudConfiguration): DockerComposePullCliBuilder =
  initBuilder(configuration, DockerComposePullCliBuilder())

fun buildBuildCommand(configuration: DockerCloudConfiguration): DockerComposeBuildCliBuilder =
  initBuilder(configuration, DockerComposeBuildCliBuilder())

fun buildRmCommand(configuration: DockerCloudConfiguration): DockerComposeRmCliBuilder =
  initBuilder(configuration, DockerComposeRmCliBuilder())

/**
 * The bound T : AbstractDockerComposeCmdCliBuilder<T> keeps the concrete builder type, so each
 * build*Command returns its own builder type rather than the base class.
 */
private fun <T : AbstractDockerComposeCmdCliBuilder<T>> initBuilder(configuration: DockerCloudConfiguration, builder: T): T =
  builder.setupDockerEngineParameters(configuration)

private fun <T : AbstractDockerComposeCmdCliBuilder<T>> T.setupDockerEngineParameters(configuration: DockerCloudConfiguration) = apply {
  val ci = configuration.connectionInfo

  // The host string is normalized by fixApiUrlSchema before it is passed to the builder.
  withDockerHost(ci.host.fixApiUrlSchema())

  // nullize(true) turns a null, empty or whitespace-only cert path into null. The cert path and
  // TLS verify "1" are therefore set together, and only when a real path is configured.
  ci.certPath.nullize(true)?.also {
    withDockerCertPath(it)
    withDockerTlsVerify("1")
  }
}

/**
 * Shows a warning with the exception's localized message. Its action opens the Docker tools
 * settings page.
 */
fun notifyDockerComposeExecutionFailed(project: Project?, e: ProcessNotCreatedException) {
  notificationGroup.createNotification(
    DockerBundle.message("DockerComposeCliUtil.error.compose.execution.failed"),
    e.localizedMessage,
    NotificationType.WARNING
  )
    .addAction(
      NotificationAction.createSimple(
        DockerBundle.message("DockerComposeExecutionFailed.notification.action.title")
      ) {
        // The click can come after the project was disposed, so a disposed project is replaced by
        // null when the settings dialog is opened.
        ShowSettingsUtil.getInstance()
          .showSettingsDialog(project?.notDisposedOrNull(), DockerToolsConfigurable::class.java)
      }
    )
    .notify(project)

}

private fun Project.notDisposedOrNull(): Project? {
  if(isDisposed) return null
  return this
}

/**
 * The exhaustive when over all three values stops compiling if DockerComposeRemoveImagesOnDown
 * gains a value that has no mapping.
 */
fun DockerComposeRemoveImagesOnDown.toKind(): DockerComposeDownCliBuilder.ImageKind = when (this) {
  DockerComposeRemoveImagesOnDown.ALL -> DockerComposeDownCliBuilder.ImageKind.all
  DockerComposeRemoveImagesOnDown.LOCAL -> DockerComposeDownCliBuilder.ImageKind.local
  DockerComposeRemoveImagesOnDown.NONE -> DockerComposeDownCliBuilder.ImageKind.none
}

/**
 * The functions of this file as callers reach them through the utility's name, receivers passed first.
 */
object DockerComposeCliUtil {
  @JvmStatic
  fun isUseComposeV2(settings: DockerSettings): Boolean = settings.isUseComposeV2()

  @JvmStatic
  fun from(builder: DockerComposeUpCliBuilder, settings: DockerDeploymentConfiguration): DockerComposeUpCliBuilder = builder.from(settings)

  /**
   * The package-qualified name is required: unqualified, the call would resolve to this member and
   * recurse forever. The same holds for every forwarding member below that shares a top-level
   * function's name.
   */
  @JvmStatic
  fun composeCliOrDockerIfV2(): CliExecutor = com.intellij.docker.compose.cli.composeCliOrDockerIfV2()

  @JvmStatic
  fun composeOrDockerIfV2(cliFacade: DockerCliFacade): CliExecutor = cliFacade.composeOrDockerIfV2()

  @JvmStatic
  @JvmOverloads
  fun createDockerComposeCommandline(ptyOptions: PtyOptions? = null): GeneralCommandLine =
    com.intellij.docker.compose.cli.createDockerComposeCommandline(ptyOptions)

  @JvmStatic
  fun buildCommandLine(builder: AbstractDockerComposeCmdCliBuilder<*>): GeneralCommandLine = builder.buildCommandLine()

  @JvmStatic
  fun buildRunCommand(configuration: DockerCloudConfiguration) = com.intellij.docker.compose.cli.buildRunCommand(configuration)

  @JvmStatic
  fun buildUpCommand(configuration: DockerCloudConfiguration) = com.intellij.docker.compose.cli.buildUpCommand(configuration)

  @JvmStatic
  fun buildExecCommand(configuration: DockerCloudConfiguration) = com.intellij.docker.compose.cli.buildExecCommand(configuration)

  @JvmStatic
  fun buildDownCommand(configuration: DockerCloudConfiguration) = com.intellij.docker.compose.cli.buildDownCommand(configuration)

  @JvmStatic
  fun buildStartCommand(configuration: DockerCloudConfiguration) = com.intellij.docker.compose.cli.buildStartCommand(configuration)

  @JvmStatic
  fun buildRestartCommand(configuration: DockerCloudConfiguration) = com.intellij.docker.compose.cli.buildRestartCommand(configuration)

  @JvmStatic
  fun buildStopCommand(configuration: DockerCloudConfiguration) = com.intellij.docker.compose.cli.buildStopCommand(configuration)

  @JvmStatic
  fun buildPullCommand(configuration: DockerCloudConfiguration) = com.intellij.docker.compose.cli.buildPullCommand(configuration)

  @JvmStatic
  fun buildBuildCommand(configuration: DockerCloudConfiguration) = com.intellij.docker.compose.cli.buildBuildCommand(configuration)

  @JvmStatic
  fun buildRmCommand(configuration: DockerCloudConfiguration) = com.intellij.docker.compose.cli.buildRmCommand(configuration)

  @JvmStatic
  fun notifyDockerComposeExecutionFailed(project: Project?, e: ProcessNotCreatedException) =
    com.intellij.docker.compose.cli.notifyDockerComposeExecutionFailed(project, e)

  @JvmStatic
  fun toKind(removeImagesOnDown: DockerComposeRemoveImagesOnDown): DockerComposeDownCliBuilder.ImageKind = removeImagesOnDown.toKind()

  @JvmStatic
  fun collectEnvironmentVariablesMap(envsData: EnvironmentVariablesData): Map<String, String> = envsData.collectEnvironmentVariablesMap()

  fun <T : AbstractDockerComposeCmdCliBuilder<T>> T.withEnvironmentVariablesData(envsData: EnvironmentVariablesData): T {
    withEnvironment(envsData.collectEnvironmentVariablesMap())
    return this
  }
}

/**
 * A LinkedHashMap keeps insertion order. Parent variables go in first, so configured ones with the
 * same key override them: a parent PATH=/usr/bin and a configured PATH=/opt give /opt. When parent
 * passing is off, only the configured variables are returned.
 */
fun EnvironmentVariablesData.collectEnvironmentVariablesMap(): Map<String, String> {
  val envs: MutableMap<String, String> = LinkedHashMap<String, String>()
  if (isPassParentEnvs) {
    envs.putAll(EnvironmentUtil.getEnvironmentMap())
  }
  envs.putAll(getEnvs())
  return envs
}

/**
 * No caller preference is given, so defaultPtyOptionsByNoPty decides by operating system.
 */
fun defaultPtyOptions(): PtyOptions? {
  return defaultPtyOptionsByNoPty(null)
}

/**
 * noPty true gives null, meaning no terminal; false gives the platform default PTY options. Null
 * falls back to the OS: no PTY on Windows, a PTY elsewhere.
 */
fun defaultPtyOptionsByNoPty(noPty: Boolean?): PtyOptions? {
  return if (noPty ?: SystemInfo.isWindows) {
    null
  } else {
    LocalTargetPtyOptions(PtyCommandLine.getDefaultPtyOptions())
  }
}

/**
 * Null in gives null out. Otherwise it starts from LocalPtyOptions.DEFAULT, keeping the console
 * mode and size, forcing Cygwin launch off and letting the platform decide ConPTY.
 */
fun DockerComposeLocalPtyOptions?.toTargetPtyOptions(): PtyOptions? {
  if (this == null) {
    return null
  }
  return LocalTargetPtyOptions(LocalPtyOptions.DEFAULT.builder()
                                 .consoleMode(consoleMode)
                                 .useCygwinLaunch(false)
                                 .initialColumns(this.initialColumns)
                                 .initialRows(this.initialRows)
                                 .useWinConPty(LocalPtyOptions.shouldUseWinConPty())
                                 .build())
}

/**
 * Converts the other way, keeping only console mode, columns and rows, so Cygwin and ConPTY flags
 * are dropped here. toTargetPtyOptions later sets those flags back to fixed values, and the logged
 * errors report when the input asked for something different.
 */
fun PtyOptions?.toDockerComposePtyOptions(): DockerComposeLocalPtyOptions? {
  if (this == null) {
    return null
  }
  if (this is LocalTargetPtyOptions) {
    if (localPtyOptions.useCygwinLaunch) {
      @Suppress("DialogTitleCapitalization")
      Logger.getInstance(DockerComposeLocalPtyOptions::class.java).error("Running Docker Compose with Cygwin is not supported as it hasn't been tested. Disabled Cygwin automatically.")
    }
    // Reported only when ConPTY is off in the input but the platform would use it, which the later
    // conversion turns back on.
    if (!localPtyOptions.useWinConPty && LocalPtyOptions.shouldUseWinConPty()) {
      @Suppress("DialogTitleCapitalization")
      Logger.getInstance(DockerComposeLocalPtyOptions::class.java).error("Running Docker Compose on Windows without ConPTY is not supported. Enabled ConPTY automatically.")
    }

    return DockerComposeLocalPtyOptions(localPtyOptions.consoleMode,
                                        localPtyOptions.initialColumns,
                                        localPtyOptions.initialRows)
  } else {
    // Options that are not local carry only a size, so compose defaults are built from the initial
    // columns and rows.
    return defaultDockerComposePtyOptions(initialColumns, initialRows)
  }
}
