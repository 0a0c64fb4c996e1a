/*
 * Registers the Vitest run configuration type with its id, display name and icon, and creates new
 * Vitest run configurations from the template. It also sets how those configurations behave: only
 * one may run at a time, and they can be edited while indexing is in progress. The companion
 * object gives access to the single registered instance of this type.
 */
package com.intellij.javascript.testing.vitest

import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationSingletonPolicy
import com.intellij.execution.configurations.SimpleConfigurationType
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import icons.JavaScriptLanguageIcons

class VitestConfigurationType : SimpleConfigurationType(
  "JavaScriptTestRunnerVitest",
  "Vitest",
  null,
  NotNullLazyValue.createValue { JavaScriptLanguageIcons.Testing.Vitest.Vitest }), DumbAware {
  override fun createTemplateConfiguration(project: Project): RunConfiguration {
    return VitestRunConfiguration(project, this, "Vitest")
  }

  override fun getTag(): String = "vitest"
  override fun getHelpTopic(): String = "reference.dialogs.rundebug.JavaScriptTestRunnerVitest"

  // While one Vitest configuration is running, starting it again does not launch a second copy in
  // parallel.
  override fun getSingletonPolicy(): RunConfigurationSingletonPolicy = RunConfigurationSingletonPolicy.SINGLE_INSTANCE_ONLY

  // Together with `DumbAware`, this lets users open and edit the configuration while the project
  // is still being indexed.
  override fun isEditableInDumbMode(): Boolean = true

  companion object {
    const val NAME: String = "Vitest"

    /**
     * The registered instance is looked up again on every access instead of being cached. The
     * lookup goes through `ConfigurationTypeUtil`, which searches by this class.
     */
    val instance: VitestConfigurationType
      get() = ConfigurationTypeUtil.findConfigurationType(VitestConfigurationType::class.java)
  }
}
