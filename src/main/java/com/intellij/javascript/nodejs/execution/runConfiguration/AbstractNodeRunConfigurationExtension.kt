/*
 * Defines the base class for Node.js run configuration extensions, which are registered under the
 * extension point in EP_NAME. Subclasses override the open hooks to add an editor, validate
 * settings or contribute a launch session. Every default here does nothing or returns null. Such
 * extensions can never be disabled through isEnabledFor and must not patch a GeneralCommandLine;
 * the log message states that Node.js uses the Targets API instead.
 */
package com.intellij.javascript.nodejs.execution.runConfiguration

import com.intellij.execution.ExecutionException
import com.intellij.execution.configuration.RunConfigurationExtensionBase
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.nodejs.execution.AbstractNodeTargetRunProfile
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.SettingsEditor

abstract class AbstractNodeRunConfigurationExtension :
  RunConfigurationExtensionBase<AbstractNodeTargetRunProfile>() {
  /**
   * Null means there is no editor. NodeExtendedRunConfigurationEditor then drops the extension.
   */
  override fun <P : AbstractNodeTargetRunProfile> createEditor(configuration: P): SettingsEditor<P>? {
    return null
  }

  /**
   * With a null title, addTabs adds no separate tab for this extension.
   */
  open fun getEditorTitle(): String? {
    return null
  }

  /**
   * When true, NodeExtendedRunConfigurationEditor embeds this extension below the main settings
   * instead of addTabs giving it a tab. Only the first such applicable extension is embedded.
   */
  open fun shouldExtendMainEditor(): Boolean = false

  /**
   * Throw RuntimeConfigurationException to report invalid settings. The manager calls this for
   * each applicable extension in turn, so the first exception stops the rest.
   */
  @Throws(RuntimeConfigurationException::class)
  open fun checkConfiguration(configuration: AbstractNodeTargetRunProfile) {
  }

  /**
   * Null contributes nothing, because the manager drops nulls when it builds the composite
   * session.
   */
  @Throws(ExecutionException::class)
  open fun createLaunchSession(
    configuration: AbstractNodeTargetRunProfile,
    environment: ExecutionEnvironment,
  ): NodeRunConfigurationLaunchSession? {
    return null
  }

  /**
   * This is final and always true, so no subclass can turn itself off per runner here.
   */
  final override fun isEnabledFor(
    applicableConfiguration: AbstractNodeTargetRunProfile,
    runnerSettings: RunnerSettings?,
  ): Boolean {
    return true
  }

  /**
   * This is final and only logs an error. It leaves cmdLine untouched.
   */
  final override fun patchCommandLine(
    configuration: AbstractNodeTargetRunProfile,
    runnerSettings: RunnerSettings?,
    cmdLine: GeneralCommandLine,
    runnerId: String,
  ) {
    Logger.getInstance(AbstractNodeTargetRunProfile::class.java)
      .error("Do not call AbstractNodeRunConfigurationExtension.patchCommandLine. Node.js uses Targets API, not GeneralCommandLine")
  }

  companion object {
    /**
     * Extension point id that the manager and the extended editor use to list registered
     * extensions.
     */
    val EP_NAME: ExtensionPointName<AbstractNodeRunConfigurationExtension> =
      ExtensionPointName("JavaScript.nodeRunConfigurationExtension")
  }
}
