/*
 * Registers the Docker Compose run target kind with the target framework: it supplies the default
 * and duplicated configurations, the settings page, the creation wizard and, at run time, the
 * environment request. The configuration is its own serializer. The wizard's three steps share one
 * model that wraps the configuration being created, so each step works on the same target.
 * createEnvironmentRequest resolves the stored Docker connection before anything runs, and fails
 * at that point when it cannot be found.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerIcons
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeConfigureCustomToolStep
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeConfigureLanguageStep
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeTargetBuildStep
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeTargetMainStep
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeTargetWizardModel
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.target.CustomToolLanguageRuntimeType
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.execution.target.duplicateTargetConfiguration
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import javax.swing.Icon

/**
 * The Docker Compose run target: commands run in a service of compose files on a Docker connection.
 * TYPE_ID is the id stored targets of this kind carry ("docker-compose").
 */
class DockerComposeTargetType : TargetEnvironmentType<DockerComposeTargetEnvironmentConfiguration>(TYPE_ID) {
  @NlsSafe
  override fun getDisplayName(): String = "Docker Compose"

  override fun getIcon(): Icon = DockerIcons.Docker

  override fun createDefaultConfig() = DockerComposeTargetEnvironmentConfiguration()

  /**
   * The configuration serves as its own serializer.
   */
  override fun createSerializer(config: DockerComposeTargetEnvironmentConfiguration) = config

  /**
   * The settings page is built from the project, the configuration and the default language type
   * only.
   */
  override fun createConfigurable(project: Project,
                                  config: DockerComposeTargetEnvironmentConfiguration,
                                  defaultLanguage: LanguageRuntimeType<*>?,
                                  parentConfigurable: Configurable?): DockerComposeTargetConfigurable {
    return DockerComposeTargetConfigurable(project, config, defaultLanguage)
  }

  /**
   * The wizard is offered for every runtime type, including a null one.
   */
  override fun providesNewWizard(project: Project, runtimeType: LanguageRuntimeType<*>?): Boolean = true

  override fun createStepsForNewWizard(project: Project,
                                       configToConfigure: DockerComposeTargetEnvironmentConfiguration,
                                       runtimeType: LanguageRuntimeType<*>?): List<AbstractWizardStepEx> {
    // main (connection, files, service), build the service, then the language or custom tool step
    val isCustomToolConfiguration = runtimeType is CustomToolLanguageRuntimeType
    // One model for all three steps: what the main step sets on the configuration is what the
    // build and final steps see.
    val model = DockerComposeTargetWizardModel(project, configToConfigure)
    // Setting the type puts that type's default language configuration into the model, so the
    // final step has a runtime to add; a null type leaves none.
    model.languageType = runtimeType
    // A custom tool runtime ends on the custom tool step, which behaves like the language step but
    // has its own id.
    model.isCustomToolConfiguration = isCustomToolConfiguration
    return listOf(DockerComposeTargetMainStep(model),
                  DockerComposeTargetBuildStep(model),
                  if (isCustomToolConfiguration)
                    DockerComposeConfigureCustomToolStep(model)
                  else
                    DockerComposeConfigureLanguageStep(model))
  }

  override fun duplicateConfig(config: DockerComposeTargetEnvironmentConfiguration): DockerComposeTargetEnvironmentConfiguration {
    // Delegates to the framework helper, passing this type along with the configuration to copy.
    return duplicateTargetConfiguration(this, config)
  }

  override fun createEnvironmentRequest(project: Project?, config: DockerComposeTargetEnvironmentConfiguration): TargetEnvironmentRequest {
    // With no connection found for the stored server, this throws an ExecutionException naming the
    // stored server name, and no runtime is created.
    val dockerConfiguration = config.dockerServer?.configuration as DockerCloudConfiguration?
                              ?: throw ExecutionException(DockerBundle.message("DockerTargetType.error.cant.find.server",
                                                                               config.values.dockerServerName))
    // Each request gets its own runtime, created from the connection's configuration and the
    // project, which may be null.
    return DockerComposeEnvironmentRequest(RemoteDockerRuntime.create(dockerConfiguration, project), config, project)
  }

  companion object {
    /**
     * Passed to the base class as this type's id.
     */
    const val TYPE_ID = "docker-compose"
  }
}
