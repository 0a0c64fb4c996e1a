/*
 * Builds a new Docker run configuration from a source file, a source type and an optional Docker
 * server. It then lets subclasses adjust the wrapped configuration before opening it in an edit
 * dialog for the user to run.
 */
package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.configuration.RemoteServer

/**
 * Create new Docker run configuration.
 */
open class ConfigureNewRunConfig(
  helper: DockerRunConfigurationCreator,
  private val mySourceFile: VirtualFile?,
  private val mySourceType: DockerSingletonDeploymentSourceType,
  private val myDocker: RemoteServer<DockerCloudConfiguration>?
) : RunConfigActionBase(helper) {
  init {
    templatePresentation.setText(DockerBundle.messagePointer("DockerRunLineMarkerProviderBase.ConfigureNewRunConfig.text"))
  }

  override fun execute() {
    val settings: RunnerAndConfigurationSettings = helper.createConfiguration(mySourceType, mySourceFile, myDocker)
    val runConfig = settings
    val dockerRunConfig = DockerRunConfig.Wrapper.wrapIfDocker(runConfig)
    // The created settings must wrap a Docker run configuration. With assertions disabled, a
    // non-Docker result fails at the !! on the next line instead.
    assert(dockerRunConfig != null) { "for $runConfig" }
    customize(dockerRunConfig!!)
    helper.openForEditingAndExecute(runConfig, DockerBundle.message("DockerRunLineMarkerProviderBase.ConfigureNewRunConfig.dialogTitle"))
  }

  /**
   * Hook called after creation and before the edit dialog opens. The base version leaves the
   * configuration unchanged.
   */
  protected open fun customize(runConfigWrapper: DockerRunConfig.Wrapper) {
    // do nothing
  }
}
