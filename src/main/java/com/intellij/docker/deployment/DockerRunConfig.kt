/*
 * Recognizes run configurations that deploy to the Docker server type through a singleton
 * deployment source, and wraps them in typed views. wrapImpl checks three things in turn: the
 * server type, the deployment source type and the deployment configuration class. It returns null
 * at the first mismatch; otherwise it passes the three pieces to a factory. Wrapper pairs the
 * settings with a DockerRunConfig and hands its deployment configuration to callbacks for reading
 * or editing. dockerConfigs scans a project's run settings, keeps the Docker ones whose source
 * type equals the expected one, and can narrow them to one file.
 */
package com.intellij.docker.deployment

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.isForSameFile
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import java.util.function.Consumer

class DockerRunConfig protected constructor(
  val runConfiguration: DeployToServerRunConfiguration<*, *>,
  val deployment: DockerDeploymentConfiguration,
  val sourceType: DockerSingletonDeploymentSourceType,
) {

  /**
   * Generic erasure makes this cast unchecked at runtime, so a wrong type argument would only fail
   * later, where a typed member is read.
   */
  @Suppress("UNCHECKED_CAST")
  val runConfigurationImpl: DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration> =
    this.runConfiguration as DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>

  companion object {
    @JvmStatic
    fun <T> wrapImpl(settings: RunnerAndConfigurationSettings,
                     factory: (DeployToServerRunConfiguration<*, *>, DockerDeploymentConfiguration, DockerSingletonDeploymentSourceType) -> T): T? {
      // Settings holding any other kind of configuration give null, and the factory is never
      // called.
      val runConfig = settings.configuration as? DeployToServerRunConfiguration<*, *> ?: return null
      return wrapImpl(runConfig, factory)
    }

    @JvmStatic
    fun <T> wrapImpl(runConfig: DeployToServerRunConfiguration<*, *>,
                     factory: (DeployToServerRunConfiguration<*, *>, DockerDeploymentConfiguration, DockerSingletonDeploymentSourceType) -> T): T? {
      // This check runs first, so the source and deployment casts below are only tried for
      // Docker-server configurations.
      if (runConfig.serverType != DockerCloudType.getInstance()) return null
      // A missing deployment source, or one of another type, both end in null.
      val sourceType = runConfig.deploymentSource?.type as? DockerSingletonDeploymentSourceType ?: return null
      val deployment = runConfig.deploymentConfiguration as? DockerDeploymentConfiguration ?: return null

      return factory(runConfig, deployment, sourceType)
    }

  }

  class Wrapper private constructor(val settings: RunnerAndConfigurationSettings, val dockerRunConfig: DockerRunConfig) {

    val config = this.dockerRunConfig.runConfigurationImpl
    /**
     * Read once when the Wrapper is built, so both callbacks below see this same object.
     */
    val deploymentConfiguration: DockerDeploymentConfiguration = this.config.deploymentConfiguration
    val runConfigName: String = settings.name

    /**
     * The consumer gets the live configuration object, so changes it makes land directly in the
     * run configuration.
     */
    fun applyToConfig(func: Consumer<DockerDeploymentConfiguration>) {
      func.accept(this.deploymentConfiguration)
    }

    fun <T> fromConfig(func: (DockerDeploymentConfiguration) -> T): T {
      return func(this.deploymentConfiguration)
    }

    companion object {
      @JvmStatic
      fun RunnerAndConfigurationSettings.asDockerRunConfig(): Wrapper? {
        return wrapIfDocker(this)
      }

      @JvmStatic
      fun wrapIfDocker(settings: RunnerAndConfigurationSettings): Wrapper? {
        val config = wrapImpl(settings) { c, d, s -> DockerRunConfig(c, d, s) }
        return if (config != null) Wrapper(settings, config) else null
      }

      @JvmStatic
      fun dockerConfigs(project: Project, vFile: VirtualFile, expectedType: DeploymentSourceType<*>): List<Wrapper> {
        // Filters by source type first, then matches the file using the run configuration's own
        // project.
        return dockerConfigs(project, expectedType)
          .filter { isForSameFile(it.dockerRunConfig.runConfiguration.project, it.dockerRunConfig.deployment, vFile) }
      }

      @JvmStatic
      fun dockerConfigs(project: Project, expectedType: DeploymentSourceType<*>): List<Wrapper> {
        return RunManager.getInstance(project).allSettings
          .mapNotNull { wrapIfDocker(it) }
          .filter { hasDeploymentSourceOfType(it, expectedType) }
      }

      private fun hasDeploymentSourceOfType(wrapper: Wrapper, expectedType: DeploymentSourceType<*>): Boolean {
        // Compared by equality, so a source type that is not equal gives false.
        return expectedType == wrapper.dockerRunConfig.sourceType
      }

    }
  }
}
