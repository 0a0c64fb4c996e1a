/*
 * Declares the code generator kind of run configuration. The type holds one factory, and that
 * factory creates template configurations for a project, named "OpenAPI Generator".
 */
package com.intellij.swagger.core.codegen

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import javax.swing.Icon

/**
 * The "OpenAPI/Swagger Code Generator" kind of run configuration.
 */
class SwaggerCodegenConfigurationType : ConfigurationType {
  val factory: SwaggerCodegenConfigurationFactory = SwaggerCodegenConfigurationFactory(this)

  /**
   * This id identifies the type in stored run configurations, so it has to stay stable.
   */
  override fun getId(): String = "SwaggerCodegenRunConfiguration"

  override fun getDisplayName(): String = "OpenAPI/Swagger Code Generator"

  fun getConfigurationTypeDescription(): String = displayName

  fun getIcon(): Icon = AllIcons.RunConfigurations.Application

  fun getConfigurationFactories(): Array<ConfigurationFactory> = arrayOf(factory)
}

class SwaggerCodegenConfigurationFactory(type: SwaggerCodegenConfigurationType) : ConfigurationFactory(type) {
  /**
   * The template is what new configurations of this kind are created from.
   */
  override fun createTemplateConfiguration(project: Project): SwaggerCodegenRunConfiguration =
    SwaggerCodegenRunConfiguration(project, this, "OpenAPI Generator")
}
