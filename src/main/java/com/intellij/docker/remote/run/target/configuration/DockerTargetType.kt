/*
 * Registers Docker as a target environment type by supplying its name, icon, default
 * configuration, settings page and new-target wizard, and by turning a saved configuration into a
 * runnable request. The configuration acts as its own serializer, and duplication goes through the
 * platform's shared helper. All wizard steps share one DockerTargetWizardModel, seeded with the
 * project, the configuration and the chosen language runtime. The per-volume checkbox round-trips
 * through a string map under one key, and createEnvironmentRequest resolves the configured Docker
 * server before wrapping a runtime and the configuration in a DockerRemoteRequest.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerIcons
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remote.run.target.DockerRemoteRequest
import com.intellij.docker.remote.run.target.configuration.wizard.DockerConfigureCustomToolStep
import com.intellij.docker.remote.run.target.configuration.wizard.DockerConfigureLanguageStep
import com.intellij.docker.remote.run.target.configuration.wizard.DockerTargetBuildImageStep
import com.intellij.docker.remote.run.target.configuration.wizard.DockerTargetMainStep
import com.intellij.docker.remote.run.target.configuration.wizard.DockerTargetPullImageStep
import com.intellij.docker.remote.run.target.configuration.wizard.DockerTargetWizardModel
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
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.panel
import javax.swing.Icon
import javax.swing.JComponent

class DockerTargetType : TargetEnvironmentType<DockerTargetEnvironmentConfiguration>(TYPE_ID) {
  @NlsSafe
  override fun getDisplayName(): String = "Docker"

  override fun getIcon(): Icon = DockerIcons.Docker

  override fun createDefaultConfig() = DockerTargetEnvironmentConfiguration()

  /**
   * The configuration doubles as its own serializer, so the state it holds is the state that gets
   * stored.
   */
  override fun createSerializer(config: DockerTargetEnvironmentConfiguration) = config

  override fun createConfigurable(project: Project,
                                  config: DockerTargetEnvironmentConfiguration,
                                  defaultLanguage: LanguageRuntimeType<*>?,
                                  parentConfigurable: Configurable?): DockerTargetConfigurable {
    return DockerTargetConfigurable(project, config, defaultLanguage, parentConfigurable)
  }

  /**
   * Returns true whatever the project or runtime type, so the step-based wizard below is used for
   * every new Docker target.
   */
  override fun providesNewWizard(project: Project, runtimeType: LanguageRuntimeType<*>?): Boolean {
    return true
  }

  override fun createStepsForNewWizard(project: Project,
                                       configToConfigure: DockerTargetEnvironmentConfiguration,
                                       runtimeType: LanguageRuntimeType<*>?): List<AbstractWizardStepEx> {
    // The runtime type picks the last step. A CustomToolLanguageRuntimeType gets the custom-tool
    // step, and any other value, including null, gets the language step.
    val isCustomToolConfiguration = runtimeType is CustomToolLanguageRuntimeType
    val model = DockerTargetWizardModel(project, configToConfigure)
    model.setLanguageType(runtimeType)
    model.isCustomToolConfiguration = isCustomToolConfiguration

    // The steps come in a fixed order, and all four receive the same model instance, so a choice
    // made in one step is seen by the others.
    return listOf(DockerTargetMainStep(model),
                  DockerTargetBuildImageStep(model),
                  DockerTargetPullImageStep(model),
                  if (isCustomToolConfiguration)
                    DockerConfigureCustomToolStep(model)
                  else
                    DockerConfigureLanguageStep(model))
  }

  override fun createVolumeContributionUI(): TargetEnvironmentType.TargetSpecificVolumeContributionUI {
    return object : TargetEnvironmentType.TargetSpecificVolumeContributionUI {
      /**
       * Only createComponent assigns this, so resetFrom and getConfiguredValue must run after it,
       * or they throw UninitializedPropertyAccessException.
       */
      lateinit var mountAsVolume: JBCheckBox
      override fun createComponent(): JComponent {
        return panel {
          row {
            mountAsVolume = checkBox(DockerBundle.message("DockerTargetType.VolumeContributionUI.mount.as.volume")).component
          }
        }
      }

      override fun resetFrom(storedData: Map<String, String>) {
        val data = DockerSpecificVolumeData.fromStoredData(storedData)
        mountAsVolume.isSelected = data.mountAsVolume
      }

      /**
       * Copies the checkbox state into a new holder and returns its map form, the reverse of
       * resetFrom.
       */
      override fun getConfiguredValue(): TargetEnvironmentType.TargetSpecificVolumeData {
        val data = DockerSpecificVolumeData()
        data.mountAsVolume = mountAsVolume.isSelected
        return data.toStoredData()
      }
    }
  }

  override fun duplicateConfig(config: DockerTargetEnvironmentConfiguration): DockerTargetEnvironmentConfiguration {
    return duplicateTargetConfiguration(this, config) as DockerTargetEnvironmentConfiguration
  }

  private class DockerSpecificVolumeData {
    var mountAsVolume = false

    companion object {
      private const val KEY_MOUNT_AS_VOLUME = "mountAsVolume"

      @JvmStatic
      fun fromStoredData(storedMap: Map<String, String>): DockerSpecificVolumeData {
        val data = DockerSpecificVolumeData()
        // toBoolean gives true only for "true", ignoring case. A missing key, "false" or "yes" all
        // leave the box unchecked, and "TRUE" checks it.
        data.mountAsVolume = storedMap[KEY_MOUNT_AS_VOLUME]?.toBoolean() ?: false
        return data
      }
    }

    fun toStoredData(): TargetEnvironmentType.TargetSpecificVolumeData {
      return object : TargetEnvironmentType.TargetSpecificVolumeData {
        /**
         * Builds a new map on each call and reads mountAsVolume at that moment. For example, true
         * becomes {mountAsVolume=true}.
         */
        override fun toStorableMap(): Map<String, String> {
          return mutableMapOf<String, String>().apply {
            put(KEY_MOUNT_AS_VOLUME, mountAsVolume.toString())
          }
        }
      }

    }
  }

  override fun createEnvironmentRequest(project: Project?, config: DockerTargetEnvironmentConfiguration): TargetEnvironmentRequest {
    val dockerServer = config.dockerServer
    // A missing server and a server without a configuration both leave this null, which is
    // reported as an ExecutionException naming the stored dockerServerName.
    val dockerConfiguration = (dockerServer?.configuration as DockerCloudConfiguration?)
    val request: TargetEnvironmentRequest
    if (dockerConfiguration == null) {
      throw ExecutionException(DockerBundle.message("DockerTargetType.error.cant.find.server",
                                                    config.values.dockerServerName))
    } else {
      // The runtime is built from the server's configuration and the project, which may be null,
      // and is then paired with the whole target configuration.
      val dockerRuntime = RemoteDockerRuntime.create(dockerConfiguration, project)
      request = DockerRemoteRequest(dockerRuntime, config)
    }
    return request
  }

  companion object {
    @JvmStatic
    val TYPE_ID = "docker"
  }
}
