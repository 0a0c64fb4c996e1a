/*
 * Holds what the steps of the Docker Compose target wizard share: the target configuration being
 * created, the language runtime configuration to introspect, whether a custom tool is being
 * configured, and a Docker runtime that is created on first request and then reused. The language
 * configuration can only be replaced, either through languageType or through
 * resetLanguageConfigForIntrospection, and each time it becomes a fresh default for a type.
 * doCommit is called last and gives a target with no name its default one.
 */
package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remote.compose.target.DockerComposeTargetEnvironmentConfiguration
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.target.LanguageRuntimeConfiguration
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetWizardModel
import com.intellij.execution.target.runtimeType
import com.intellij.openapi.project.Project

class DockerComposeTargetWizardModel(override val project: Project,
                                     override val subject: DockerComposeTargetEnvironmentConfiguration) : TargetWizardModel() {
  /**
   * Written only through languageType and resetLanguageConfigForIntrospection.
   */
  private var _languageConfigForIntrospection: LanguageRuntimeConfiguration? = null
  /**
   * Filled by getDockerRuntime and never cleared here, so later calls keep the runtime of the
   * connection found first.
   */
  private var dockerRuntime: RemoteDockerRuntime? = null

  internal var isCustomToolConfiguration = false

  override fun doCommit() {
    // Only an empty name is replaced; a name already set is kept.
    if (subject.displayName.isEmpty()) {
      subject.resetDisplayName()
    }
  }

  override val languageConfigForIntrospection: LanguageRuntimeConfiguration?
    get() = _languageConfigForIntrospection

  /**
   * Setting a type replaces the language configuration with the type's default one; null clears it.
   */
  internal var languageType: LanguageRuntimeType<*>?
    get() = _languageConfigForIntrospection?.runtimeType
    set(value) {
      // Example: setting type T stores T.createDefaultConfig(), and reading languageType then
      // gives back that configuration's runtimeType.
      _languageConfigForIntrospection = value?.createDefaultConfig()
    }

  /**
   * With no language type set, the configuration stays null.
   */
  internal fun resetLanguageConfigForIntrospection() {
    // Keeps the language type but drops what an earlier introspection filled in.
    _languageConfigForIntrospection = languageType?.createDefaultConfig()
  }

  companion object {
    /**
     * The runtime of the target's connection, made on first request; throws when the connection is gone.
     */
    internal fun DockerComposeTargetWizardModel.getDockerRuntime(): RemoteDockerRuntime {
      // Later calls return the cached runtime without looking the connection up again.
      dockerRuntime?.let { return it }
      // The error names the stored server name, which may be null when none was chosen.
      val configuration = subject.dockerServer?.configuration as DockerCloudConfiguration?
                          ?: throw ExecutionException(DockerBundle.message("DockerTargetType.error.cant.find.server",
                                                                           subject.values.dockerServerName))
      return RemoteDockerRuntime.create(configuration, project).also { dockerRuntime = it }
    }
  }
}
