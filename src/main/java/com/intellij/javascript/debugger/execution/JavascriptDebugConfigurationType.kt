package com.intellij.javascript.debugger.execution

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.openapi.project.Project

/**
 * The "JavaScript Debug" kind of run configuration; it is its own single factory.
 */
class JavascriptDebugConfigurationType : ConfigurationFactory(), ConfigurationType {
  override fun getId(): String = "JavascriptDebugType"

  override fun getDisplayName(): String = "JavaScript Debug"

  override fun createTemplateConfiguration(project: Project): JavaScriptDebugConfiguration = JavaScriptDebugConfiguration(project, this, "")
}
