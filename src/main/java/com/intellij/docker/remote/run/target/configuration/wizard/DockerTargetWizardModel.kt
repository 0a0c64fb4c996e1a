/*
 * Holds shared state for the Docker target wizard. This includes the API URL of the selected
 * server, the language config used for introspection, and a Docker runtime created once on first
 * request. It also holds flags that decide whether committing resets the display name.
 */
package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.docker.remote.run.target.prepare.BuildImageOperation
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.target.LanguageRuntimeConfiguration
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetWizardModel
import com.intellij.execution.target.runtimeType
import com.intellij.openapi.project.Project
import java.io.File

class DockerTargetWizardModel(override val project: Project, override val subject: DockerTargetEnvironmentConfiguration) : TargetWizardModel() {
  /**
   * Null when no server is set; a non-cloud configuration makes the cast throw.
   */
  internal val dockerApiUrl: String? = (subject.dockerServer?.configuration as DockerCloudConfiguration?)?.apiUrl
  private var _languageConfigForIntrospection: LanguageRuntimeConfiguration? = null

  internal var isCustomToolConfiguration = false
  internal var needsResetDisplayName = false

  override fun doCommit() {
    // An empty name or the reset flag triggers resetDisplayName.
    if (subject.displayName.isEmpty() || needsResetDisplayName) {
      subject.resetDisplayName()
    }
  }

  override val languageConfigForIntrospection: LanguageRuntimeConfiguration?
    get() = _languageConfigForIntrospection

  internal fun getLanguageType(): LanguageRuntimeType<*>? = _languageConfigForIntrospection?.runtimeType
  internal fun setLanguageType(value: LanguageRuntimeType<*>?) {
    // Replaces any edited config with a fresh default of the new type; null clears it.
    _languageConfigForIntrospection = value?.createDefaultConfig()
  }


  internal fun resetLanguageConfigForIntrospection() {
    // Recreates the default config for the current type, dropping user edits; it stays null when
    // no type is set.
    _languageConfigForIntrospection = getLanguageType()?.createDefaultConfig()
  }

  /**
   * Created on first request and cached afterwards.
   */
  private val dockerRuntimeLazy: RemoteDockerRuntime? by lazy {
    subject.dockerServer?.configuration?.let {
      RemoteDockerRuntime.create(it as DockerCloudConfiguration, project)
    }
  }

  internal fun dockerRuntime(): RemoteDockerRuntime? = try {
    dockerRuntimeLazy
  }
  catch (e: Exception) {
    null
  }

  /**
   * Resolves the Dockerfile path from the build image settings against the project.
   */
  internal fun resolveDockerFile(): File? =
    BuildImageOperation.resolvePath(project, subject.values.buildImageConfig.dockerFile)
}
