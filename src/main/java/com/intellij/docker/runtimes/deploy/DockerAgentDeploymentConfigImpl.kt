/*
 * Presents a `DockerDeploymentConfiguration` through the `DockerAgentDeploymentConfig` interface
 * that the agent reads. Values are normalized on every read: names and tags are trimmed, blank
 * strings and empty lists become null, and CLI option strings are split into argument arrays. A
 * run-configuration label is attached only when no container name is set. Nothing is cached, so
 * each getter reflects the configuration's current state.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.getSourceFile
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentSourceType
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerLabel
import com.intellij.docker.agent.settings.DockerLabelImpl
import com.intellij.docker.agent.settings.DockerLink
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.util.execution.ParametersListUtil
import java.io.File

/**
 * `sourceFile` is returned as is, and `agentSourceType` is exposed only by its enum name.
 */
internal class DockerAgentDeploymentConfigImpl(private val sourceFile: File?,
                                               private val configuration: DockerDeploymentConfiguration,
                                               private val deployer: DockerContainerOrImageDeployer,
                                               private val agentSourceType: DockerAgentSourceType) : DockerAgentDeploymentConfig {
  override fun getFile(): File? = sourceFile

  override fun getPullImage(): DockerAgentDeploymentConfig.PullImage = configuration.pullImage

  /**
   * Drops blank entries after trimming; for example [" a ", " ", "b"] yields ["a", "b"].
   */
  override fun getImageTags(): Array<String> = configuration.separateImageTags.map { it.trim() }.filter { it.isNotBlank() }.toTypedArray()

  override fun getContainerName(): String? {
    // A whitespace-only name trims to an empty string, not to null.
    val containerName: String = configuration.containerName ?: return null
    return containerName.trim()
  }

  override fun getCustomRunOptions(): Array<String>? = parseToArray(configuration.runCliOptions)

  override fun getCustomBuildOptions(): Array<String>? = parseToArray(configuration.buildCliOptions)

  /**
   * Returns null for null or blank input so the agent adds no custom options; otherwise
   * `ParametersListUtil` splits the text into separate arguments.
   */
  private fun parseToArray(cliOptions: String?): Array<String>? {
    if (cliOptions != null && cliOptions.isNotBlank()) {
      return ParametersListUtil.parseToArray(cliOptions)
    }
    return null
  }

  /**
   * A TTY is always requested, whatever the configuration holds.
   */
  override fun withTty(): Boolean = true

  override fun getLabels(): Array<DockerLabel>? {
    // Reads the trimmed name through `getContainerName`. The label is added only when that name is
    // missing or blank and the run configuration has a non-blank name.
    if (containerName.isNullOrBlank()) {
      val configuration: RunnerAndConfigurationSettings? = deployer.task.executionEnvironment.runnerAndConfigurationSettings
      if (configuration != null && configuration.name.isNotBlank()) {
        val label = DockerLabelImpl()
        label.key = "com.intellij.docker.source.run.configuration"
        label.value = configuration.name
        return arrayOf(label)
      }
    }
    return null
  }

  override fun sourceType(): String = agentSourceType.name

  override fun isBuildImageOnly(): Boolean = configuration.isBuildOnly

  override fun isKeepExistingContainer(): Boolean = configuration.isKeepExistingContainer

  override fun getCustomContextFolder(): File? {
    val contextFolderPath = configuration.contextFolderPath
    // A null or blank path means no custom context folder.
    if (contextFolderPath == null || contextFolderPath.isBlank()) {
      return null
    }
    return getSourceFile(deployer.task.project, contextFolderPath)
  }

  /**
   * `parseToCommandLine` comes from the `DockerContainerOrImageDeployer` scope that `with` opens;
   * the same call is used for the command below.
   */
  override fun getEntrypoint(): Array<String>? = with(DockerContainerOrImageDeployer) { configuration.entrypoint.parseToCommandLine() }

  override fun getCommand(): Array<String>? = with(DockerContainerOrImageDeployer) { configuration.command.parseToCommandLine() }

  /**
   * An empty list becomes null rather than an empty array; links, volumes, env vars, build args
   * and required images below follow the same rule.
   */
  override fun getPortBindings(): Array<DockerPortBinding>? =
    configuration.portBindings.takeIf { it.isNotEmpty() }?.toTypedArray()

  /**
   * Gives true or null, never false, so an unchecked option is reported as unset.
   */
  override fun getPublishAllPorts(): Boolean? = if (isPublishAllPorts) true else null

  override fun isPublishAllPorts(): Boolean = configuration.isPublishAllPorts

  override fun getLinks(): Array<DockerLink>? =
    configuration.links.takeIf { it.isNotEmpty() }?.toTypedArray()

  override fun getVolumeBindings(): Array<DockerVolumeBinding>? =
    configuration.volumeBindings.takeIf { it.isNotEmpty() }?.toTypedArray()

  override fun getEnvVars(): Array<DockerEnvVar>? =
    configuration.envVars.takeIf { it.isNotEmpty() }?.toTypedArray()

  override fun getBuildArgs(): Array<DockerEnvVar>? =
    configuration.buildArgs.takeIf { it.isNotEmpty() }?.toTypedArray()

  /**
   * Supplies the configured list of images to pull before the run, or null when that list is
   * empty.
   */
  override fun getImplicitlyRequiredImages(): Array<String>? =
    configuration.imagesToPullBeforeRun.takeIf { it.isNotEmpty() }?.toTypedArray()
}
