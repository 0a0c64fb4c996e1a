/*
 * Connects Docker to a remote machine chosen from the application-level SSH configurations. The
 * chosen config id is kept in the cloud configuration's contributed data under
 * "DockerSshConnectionConfigurator.SshConfigId": MyEditor writes and reads that key, and
 * findSshConfig resolves it whenever a connection or CLI process is needed. configureConnection
 * tests the SSH link and, when enabled, loads the key into an isolated agent. It then returns a
 * socket factory that relays the daemon through a remote "docker system dial-stdio". CLI processes
 * run in one of three ways: locally with an ssh DOCKER_HOST, through a project helper, or directly
 * over SSH.
 */
package com.intellij.docker.ssh

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.client.ProcessBasedDummySocket
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.auth.SshGuiAuthService
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.connection.DockerConnectionConfigurator.ContributedEditor
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.utils.ExternalToolException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.remote.AuthType
import com.intellij.ssh.ConnectionBuilder
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.connectionBuilder
import com.intellij.ssh.processBuilder
import com.intellij.ssh.ui.unified.SshConfigComboBox
import com.intellij.ssh.ui.unified.SshConfigVisibility
import com.intellij.util.PathMappingSettings
import com.intellij.util.PathUtil
import java.util.concurrent.CompletionException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DockerSshConnectionConfigurator : DockerConnectionConfigurator {
  override val id: String = "DockerSshConnectionConfigurator"
  override val label: String get() = DockerBundle.message("DockerSshConnectionConfigurator.label")
  override val cliProcessCreator: (DockerCloudConfiguration, GeneralCommandLine) -> Process
    get() = { config, commandLine ->
      val sshConfig = findSshConfig(config)
      if (commandLine.exePath.contains("docker") && Registry.`is`("docker.ssh.native")) {
        val isolatedAgent = IsolatedSshAgentsManager.getInstance().getAgent(sshConfig)
        val sshEnv = mutableMapOf<String, String>().apply {
          // sshAuthSockEnvVar is a name/value pair, and it is skipped when getAgent returns null.
          isolatedAgent?.sshAuthSockEnvVar?.let { put(it.first, it.second) }
          put("DOCKER_HOST", "ssh://${sshConfig.username}@${sshConfig.host}:${sshConfig.port}")
          putAll(SshGuiAuthService.getInstance().askPassEnvs)
        }
        commandLine.withEnvironment(sshEnv).createProcess()
      }
      else {
        val project = commandLine.getUserData(CliExecutor.PROJECT_KEY)
        // The project comes from the command line's user data, so a command line without it always
        // takes the plain SSH fallback.
        val helper = if (project != null) DockerSshHelperProvider.getInstance(project) else null
        if (helper != null) {
          try {
            // join blocks until the helper's future completes. A failure arrives wrapped in
            // CompletionException and is rethrown with its cause as ProcessNotCreatedException.
            helper.getSshHelper(sshConfig).startProcess(commandLine).join()
          }
          catch (e: CompletionException) {
            throw ProcessNotCreatedException(e.message, e.cause, commandLine)
          }
        }
        else {
          // The command runs on the remote host by bare name. For example, "C:/tools/docker.exe"
          // becomes "C:/tools/docker" and then "docker".
          commandLine.exePath = PathUtil.getFileName(
            commandLine.exePath
              .removeSuffix(".exe") // for windows
          )
          // The command line's local environment variables are cleared before it is started over
          // SSH.
          commandLine.environment.clear()
          sshConfig.toConnectionBuilder().processBuilder(commandLine).start()
        }
      }
    }
  override val pathMapper: (DockerCloudConfiguration, Project?) -> PathMappingSettings
    get() = { config, project ->
      val helper = if (project != null) DockerSshHelperProvider.getInstance(project) else null
      helper?.getSshHelper(findSshConfig(config))?.getMapper() ?: PathMappingSettings()
    }

  override suspend fun createEditor(): ContributedEditor = MyEditor()

  override fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration): Boolean {
    // Any editor that is not a MyEditor is reported as modified.
    return (editor as? MyEditor)?.isModified(baseline) ?: true
  }

  override suspend fun configureConnection(config: DockerCloudConfiguration): DockerAgentConfig {
    val sshConfig = findSshConfig(config)

    // testConnection makes a blocking network connect of up to 5 seconds, so it runs on the IO
    // dispatcher. It throws for any auth type other than key pair.
    withContext(Dispatchers.IO) {
      sshConfig.testConnection()
    }

    if (Registry.`is`("docker.ssh.native") && sshConfig.authType == AuthType.KEY_PAIR) {
      // Failing to add the key is only logged, and the connection setup continues.
      safeCatching {
        IsolatedSshAgentsManager.getInstance()
          .getAgent(sshConfig)
          ?.addKey(sshConfig.keyPath)
      }.onFailure {
        logger.warn(it)
      }
    }

    val connectionBuilder = sshConfig.toConnectionBuilder()
    // The remote docker CLI relays the daemon connection over the process's stdio
    return DockerAgentConfig.WithConnectionViaSocket {
      // The same builder is reused, and each invocation starts a new remote exec of the command.
      ProcessBasedDummySocket {
        connectionBuilder
          .execBuilder("docker system dial-stdio")
          .execute()
      }
    }
  }

  private class MyEditor : ContributedEditor() {
    private val sshConfigComboBox = SshConfigComboBox(null, this, SshConfigVisibility.App)

    init {
      // Fills the combo box before resetEditorFrom selects an entry in it.
      sshConfigComboBox.reload()
    }

    override fun createEditor(): SshConfigComboBox {
      return sshConfigComboBox
    }

    override fun isModified(config: DockerCloudConfiguration): Boolean {
      val contributedData = config.contributedData ?: emptyMap()
      // If nothing is stored and nothing is selected, both sides are null, so the editor counts as
      // unmodified.
      return contributedData["DockerSshConnectionConfigurator.SshConfigId"] != sshConfigComboBox.selectedPresentableId?.id
    }

    override fun resetEditorFrom(model: DockerCloudConfiguration) {
      val contributedData = model.contributedData ?: emptyMap()
      val sshConfig = SshConfigManager.getInstance(null as Project?)
        .findConfigById(contributedData["DockerSshConnectionConfigurator.SshConfigId"])
      sshConfigComboBox.select(sshConfig)
    }

    override fun applyEditorTo(model: DockerCloudConfiguration) {
      val selectedSshConfigId = sshConfigComboBox.selectedPresentableId?.id
      // A model without contributed data gets a new map attached before it is written.
      val contributedData = model.contributedData ?: mutableMapOf<String, String>().also { model.contributedData = it }
      // Clearing the selection removes the key, so a later findSshConfig fails with "SSH machine
      // required".
      if (selectedSshConfigId == null)
        contributedData.remove("DockerSshConnectionConfigurator.SshConfigId")
      else
        contributedData["DockerSshConnectionConfigurator.SshConfigId"] = selectedSshConfigId
    }
  }

  private fun findSshConfig(config: DockerCloudConfiguration): SshConfig {
    // A missing id raises IllegalStateException through error, while an unknown id raises
    // IllegalArgumentException.
    val sshConfigId = config.contributedData?.get("DockerSshConnectionConfigurator.SshConfigId") ?: error("SSH machine required")

    return SshConfigManager.getInstance(null).findConfigById(sshConfigId)
      ?: throw IllegalArgumentException("Failed to find SSH config with id '${sshConfigId}'")
  }

  companion object {
    private val logger = logger<DockerSshConnectionConfigurator>()
  }
}

internal fun SshConfig.testConnection() {
  if (authType != AuthType.KEY_PAIR) {
    throw IllegalArgumentException("Only key-pair ssh auth type is supported for docker connections.")
  }
  // Any connect failure is rethrown as ExternalToolException with the same message and cause.
  try {
    this.toConnectionBuilder().connect(5, TimeUnit.SECONDS)
  }
  catch (e: Exception) {
    throw ExternalToolException(e.message, e)
  }
}

private fun SshConfig.toConnectionBuilder(project: Project? = null,
                                          progressIndicator: ProgressIndicator? = null): ConnectionBuilder {
  // The config is copied to credentials first, and project and progress indicator both default to
  // null.
  val credentials = this.copyToCredentials()
  return credentials.connectionBuilder(project, progressIndicator)
}
