/*
 * Builds the run actions for a compose file: one action per Docker connection that runs the file
 * as a temporary configuration, then one action that sets up a new configuration. Both inner
 * action kinds forward their customization hook to this class's customize. The subclasses
 * therefore decide which services run: ForAllServices leaves the configuration as created, and
 * ForSingleService narrows it to one named service.
 */
package com.intellij.docker.compose

import com.intellij.docker.ConfigureNewRunConfig
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.DockerRunLineMarkerProviderBase
import com.intellij.docker.FireAsTemporaryRunConfigAction
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.configuration.RemoteServer

/**
 * The run actions of a compose file: run it on each Docker connection (or on the given one) as a
 * temporary configuration, or set up a new configuration first.
 */
sealed class DockerComposeServiceActions(
  protected val helper: DockerRunConfigurationCreator,
  protected val file: VirtualFile?,
  private val server: RemoteServer<DockerCloudConfiguration>?,
) {
  fun createActions(): List<AnAction> {
    // A fixed server yields a list holding just that server; otherwise every listed Docker account
    // is used. With no accounts, no run actions are made and the configure action gets a null
    // server.
    val servers = server?.let(::listOf) ?: DockerRunLineMarkerProviderBase.listAllDockerAccounts()
    // Two accounts A and B give RunOnServer(A), RunOnServer(B), then ConfigureNew preset to A.
    return servers.map { RunOnServer(it) } + ConfigureNew(servers.firstOrNull())
  }

  /**
   * Presets the new configuration; all services are run unless a subclass names some.
   */
  protected open fun customize(runConfigWrapper: DockerRunConfig.Wrapper) {
  }

  private inner class RunOnServer(docker: RemoteServer<DockerCloudConfiguration>) :
    FireAsTemporaryRunConfigAction(helper, file, DockerComposeDeploymentSourceType.getInstance(), docker) {
    override fun customize(runConfigWrapper: DockerRunConfig.Wrapper?) {
      // The temporary-run base may pass a null wrapper, and then no customization is applied.
      runConfigWrapper?.let { this@DockerComposeServiceActions.customize(it) }
    }
  }

  private inner class ConfigureNew(docker: RemoteServer<DockerCloudConfiguration>?) :
    ConfigureNewRunConfig(helper, file, DockerComposeDeploymentSourceType.getInstance(), docker) {
    override fun customize(runConfigWrapper: DockerRunConfig.Wrapper) {
      this@DockerComposeServiceActions.customize(runConfigWrapper)
    }
  }

  class ForAllServices @JvmOverloads constructor(
    helper: DockerRunConfigurationCreator,
    file: VirtualFile?,
    server: RemoteServer<DockerCloudConfiguration>? = null,
  ) : DockerComposeServiceActions(helper, file, server)

  class ForSingleService @JvmOverloads constructor(
    private val serviceName: String,
    helper: DockerRunConfigurationCreator,
    file: VirtualFile,
    server: RemoteServer<DockerCloudConfiguration>? = null,
  ) : DockerComposeServiceActions(helper, file, server) {
    override fun customize(runConfigWrapper: DockerRunConfig.Wrapper) {
      // Replaces any existing service list with one holding only this service; for example, "web"
      // gives ["web"].
      runConfigWrapper.deploymentConfiguration.services = listOf(serviceName)
    }
  }
}
