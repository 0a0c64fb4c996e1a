/*
 * Application service that gathers the Node.js run configuration extensions applicable to a
 * profile. It turns their hooks into a composite launch session, extra settings tabs and
 * configuration checks. Obtain it through getInstance.
 */
package com.intellij.javascript.nodejs.execution.runConfiguration

import com.intellij.execution.configuration.RunConfigurationExtensionsManager
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.nodejs.execution.AbstractNodeTargetRunProfile
import com.intellij.openapi.components.service
import com.intellij.openapi.options.SettingsEditorGroup
import kotlin.jvm.JvmStatic

class NodeRunConfigurationExtensionsManager :
  RunConfigurationExtensionsManager<AbstractNodeTargetRunProfile, AbstractNodeRunConfigurationExtension>(
    AbstractNodeRunConfigurationExtension.EP_NAME) {
  /**
   * Extensions that return null are dropped, so the composite may hold zero sessions. In that case
   * each of its calls does nothing.
   */
  fun createLaunchSession(
    configuration: AbstractNodeTargetRunProfile,
    environment: ExecutionEnvironment,
  ): NodeRunConfigurationCompositeLaunchSession {
    return NodeRunConfigurationCompositeLaunchSession(
      getApplicableExtensions(configuration).mapNotNull { it.createLaunchSession(configuration, environment) }
    )
  }

  /**
   * Extensions that extend the main editor are skipped here because
   * NodeExtendedRunConfigurationEditor embeds them. The others get a tab only if they give a
   * title.
   */
  fun <R : AbstractNodeTargetRunProfile> addTabs(
    configuration: R,
    group: SettingsEditorGroup<R>,
  ) {
    for (extension in getApplicableExtensions(configuration)) {
      if (!extension.shouldExtendMainEditor()) {
        extension.getEditorTitle()?.let { title ->
          group.addEditor(title, extension.createEditor(configuration))
        }
      }
    }
  }

  @Throws(RuntimeConfigurationException::class)
  fun checkConfiguration(configuration: AbstractNodeTargetRunProfile) {
    // Walks the extension point lazily and calls isApplicableFor itself instead of using
    // getApplicableExtensions. The first exception ends the loop and reaches the caller.
    for (extension in extensionPoint.lazySequence()) {
      if (extension.isApplicableFor(configuration)) {
        (extension as AbstractNodeRunConfigurationExtension).checkConfiguration(configuration)
      }
    }
  }

  companion object {
    /**
     * Exposed as a static method for Java callers.
     */
    @JvmStatic
    fun getInstance(): NodeRunConfigurationExtensionsManager {
      return service<NodeRunConfigurationExtensionsManager>()
    }
  }
}
