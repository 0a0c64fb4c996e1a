/*
 * Creates a run configuration for a single-source deployment type on the given server and wraps it
 * when it is a Docker configuration. Subclasses may then adjust the wrapper, the helper remembers
 * the wrapper's settings, and finally the configuration runs. The menu text shows the server name,
 * which may be null.
 */
package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.configuration.RemoteServer

open class FireAsTemporaryRunConfigAction(
  helper: DockerRunConfigurationCreator,
  protected val sourceFile: VirtualFile?,
  private val sourceType: DockerSingletonDeploymentSourceType,
  private val docker: RemoteServer<DockerCloudConfiguration>?) : RunConfigActionBase(helper) {
  init {
    templatePresentation.setText(DockerBundle.messagePointer("DockerRunLineMarkerProviderBase.RunAsTemporaryRunConfig.text", docker?.name))
  }

  override fun execute() {
    val runConfig = helper.createConfiguration(sourceType, sourceFile, docker)
    val runConfigWrapper = DockerRunConfig.Wrapper.wrapIfDocker(runConfig)

    // Customize runs before remember, so subclass changes are in place when settings are
    // remembered; both accept a null wrapper.
    customize(runConfigWrapper)
    remember(runConfigWrapper)

    helper.executeConfiguration(runConfig)
  }

  /**
   * Does nothing by default; overrides can change the wrapper before it is remembered and
   * executed.
   */
  protected open fun customize(runConfigWrapper: DockerRunConfig.Wrapper?) {

  }

  private fun remember(runConfigWrapper: DockerRunConfig.Wrapper?) {
    runConfigWrapper?.let { wrapper ->
      wrapper.settings?.let {
        helper.rememberConfiguration(it)
      }
    }
  }
}
