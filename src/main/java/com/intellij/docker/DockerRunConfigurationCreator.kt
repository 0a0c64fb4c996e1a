package com.intellij.docker

import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.execution.Executor
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.deployment.DeploymentSource
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationType
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import java.io.File
import javax.swing.JComponent

/**
 * Creates Docker run configurations of the project (the registered deploy-to-server type of [DockerCloudType])
 * for a source and a Docker connection, keeps them in the project's run manager and runs them with [executor].
 */
class DockerRunConfigurationCreator @JvmOverloads constructor(
  val project: Project,
  private val executor: Executor = DefaultRunExecutor.getRunExecutorInstance(),
) {
  private val configurationType: DeployToServerConfigurationType
    get() = DockerCloudType.getRunConfigurationType() as DeployToServerConfigurationType

  /**
   * The configuration chosen in the run toolbar of the project.
   */
  var selectedConfiguration: RunnerAndConfigurationSettings?
    get() = RunManager.getInstance(project).selectedConfiguration
    set(value) {
      RunManager.getInstance(project).selectedConfiguration = value
    }

  /**
   * A new, not yet kept configuration deploying the source type's source to the server (none when null), with
   * the file as its source file and named after what it deploys.
   */
  fun createConfiguration(sourceType: DockerSingletonDeploymentSourceType,
                          sourceFile: VirtualFile?,
                          docker: RemoteServer<DockerCloudConfiguration>?): RunnerAndConfigurationSettings {
    val configuration = createDeploymentConfigurationFromTemplate(sourceType)
                        ?: DockerCloudType.getInstance().createDeploymentConfigurator(project).createDefaultConfiguration(sourceType.singletonSource)
    sourceFile?.let { setSourceFile(project, configuration, File(it.path)) }
    return createSettings(sourceType.singletonSource, configuration, docker)
  }

  /**
   * The deployment settings of the run configuration type's template when it deploys a source of this type;
   * null otherwise. The template is copied, so the settings are the caller's own.
   */
  fun createDeploymentConfigurationFromTemplate(sourceType: DockerSingletonDeploymentSourceType): DockerDeploymentConfiguration? {
    val template = (RunManager.getInstance(project).getConfigurationTemplate(configurationType.factory).configuration
                     as? DeployToServerRunConfiguration<*, *>)?.clone() as? DeployToServerRunConfiguration<*, *> ?: return null
    if (template.deploymentSource?.type != sourceType) return null
    return template.deploymentConfiguration as? DockerDeploymentConfiguration
  }

  /**
   * Keeps a new configuration for the source and deployment settings, selects it and runs it.
   */
  fun setupAndFireDeployment(source: DeploymentSource,
                             deploymentConfiguration: DockerDeploymentConfiguration,
                             server: RemoteServer<DockerCloudConfiguration>?) {
    val settings = createSettings(source, deploymentConfiguration, server)
    rememberConfiguration(settings)
    selectedConfiguration = settings
    executeConfiguration(settings)
  }

  fun rememberConfiguration(settings: RunnerAndConfigurationSettings) {
    RunManager.getInstance(project).addConfiguration(settings)
  }

  fun executeConfiguration(settings: RunnerAndConfigurationSettings) {
    ProgramRunnerUtil.executeConfiguration(settings, executor)
  }

  /**
   * Shows the configuration's editor; when confirmed, the edits are applied and the configuration is kept,
   * selected and run.
   */
  fun openForEditingAndExecute(settings: RunnerAndConfigurationSettings, title: String) {
    if (!editConfiguration(settings, title)) return
    rememberConfiguration(settings)
    selectedConfiguration = settings
    executeConfiguration(settings)
  }

  /**
   * Shows the configuration's editor (where it has one); the edits are applied when confirmed. False when cancelled.
   */
  fun editConfiguration(settings: RunnerAndConfigurationSettings, title: String): Boolean {
    @Suppress("UNCHECKED_CAST")
    val editor = settings.configuration.configurationEditor as com.intellij.openapi.options.SettingsEditor<Any>?
    if (editor != null) try {
      editor.resetFrom(settings.configuration)
      val dialog = object : DialogWrapper(project) {
        init {
          this.title = title
          init()
        }

        override fun createCenterPanel(): JComponent = editor.component
      }
      if (!dialog.showAndGet()) return false
      editor.applyTo(settings.configuration)
    } finally {
      Disposer.dispose(editor)
    }
    return true
  }

  private fun createSettings(source: DeploymentSource,
                             deploymentConfiguration: DockerDeploymentConfiguration,
                             server: RemoteServer<DockerCloudConfiguration>?): RunnerAndConfigurationSettings {
    val factory = configurationType.factory
    @Suppress("UNCHECKED_CAST")
    val configuration = factory.createTemplateConfiguration(project) as DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>
    configuration.serverName = server?.name
    configuration.deploymentSource = source
    configuration.deploymentConfiguration = deploymentConfiguration
    val sourceType = source.type as? DockerSingletonDeploymentSourceType
    sourceType?.getPresentableDeploymentName(deploymentConfiguration, server)?.takeIf { it.isNotBlank() }?.let { configuration.name = it }
    return RunManager.getInstance(project).createConfiguration(configuration, factory)
  }
}
