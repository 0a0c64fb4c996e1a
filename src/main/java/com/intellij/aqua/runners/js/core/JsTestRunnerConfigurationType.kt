/*
 * Base configuration type for one test framework, where the framework name doubles as display
 * name, help topic and, lowercased, as the tag. The icon is wrapped in an already-computed lazy
 * value. Subclasses only supply the template configuration.
 */
package com.intellij.aqua.runners.js.core

import com.intellij.execution.configurations.RunConfigurationSingletonPolicy
import com.intellij.execution.configurations.SimpleConfigurationType
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.NotNullLazyValue
import javax.swing.Icon

abstract class JsTestRunnerConfigurationType<Settings : JsTestRunSettings<Settings>>(
  configTypeId: String,
  @param:NlsSafe private val frameworkName: String,
  icon: Icon) : SimpleConfigurationType(configTypeId, frameworkName, null, NotNullLazyValue.createValue { icon }),
                                               DumbAware {

  abstract override fun createTemplateConfiguration(project: Project): JsTestRunConfiguration<Settings>

  final override fun getTag(): String = frameworkName.lowercase()

  final override fun getHelpTopic(): String = frameworkName

  // Stops a second instance of the same configuration from running while one is already running.
  final override fun getSingletonPolicy(): RunConfigurationSingletonPolicy {
    return RunConfigurationSingletonPolicy.SINGLE_INSTANCE_ONLY
  }

  // Together with DumbAware, keeps these configurations editable while indexing is in progress.
  final override fun isEditableInDumbMode(): Boolean {
    return true
  }
}
