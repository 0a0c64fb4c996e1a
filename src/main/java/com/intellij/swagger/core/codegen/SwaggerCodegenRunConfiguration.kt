package com.intellij.swagger.core.codegen

import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.swagger.core.codegen.ui.SwaggerCodegenFragmentSettingsEditor

/**
 * Runs a code generator on a specification: which generator and language, the specification,
 * custom templates, where the code goes, the generator's properties and the Java it runs with.
 */
class SwaggerCodegenRunConfiguration(project: Project, factory: ConfigurationFactory?, name: String?) :
  RunConfigurationBase<Any>(project, factory, name) {

  var generatorType: SwCodeGeneratorType = SwCodeGeneratorType.OPENAPI_GENERATOR_V6

  var language: String = DEFAULT_GENERATION_LANGUAGE

  var specificationPath: String = ""

  var customTemplatesPath: String = ""

  var generateToPath: String = project.basePath?.let { "$it/$GENERATED_CODE_FOLDER" }.orEmpty()

  /**
   * The Java executable, or the name of a configured JDK.
   */
  var jdkPath: String = getDefaultJavaDistribution().executablePath

  var generationParameters: List<CliArgumentViewModel> = emptyList()

  val workingDirectory: String?
    get() = project.basePath

  override fun checkConfiguration() {
    checkSwaggerCodegenRunConfiguration(this)
  }

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState = SwaggerCodegenState(this, environment)

  override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> = SwaggerCodegenFragmentSettingsEditor(this)
}
