/*
 * Holds the settings of one code generation run and keeps them in the project's XML run
 * configurations. writeExternal stores each scalar setting as a named custom field, plus one
 * "parameter" child per generator property. readExternal reads them back and keeps a field's
 * current value when its entry is absent. checkConfiguration validates the settings before a run,
 * getState hands this object to the state that runs the generator, and the fragment editor edits
 * these same fields in place.
 */
package com.intellij.swagger.core.codegen

import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMExternalizerUtil
import com.intellij.swagger.core.codegen.ui.SwaggerCodegenFragmentSettingsEditor
import org.jdom.Element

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

  /**
   * The default is a folder under the project's base path; a project with no base path gets the
   * empty string.
   */
  var generateToPath: String = project.basePath?.let { "$it/$GENERATED_CODE_FOLDER" }.orEmpty()

  /**
   * The Java executable, or the name of a configured JDK.
   */
  var jdkPath: String = getDefaultJavaDistribution().executablePath

  var generationParameters: List<CliArgumentViewModel> = emptyList()

  /**
   * Null when the project has no base path.
   */
  val workingDirectory: String?
    get() = project.basePath

  override fun checkConfiguration() {
    checkSwaggerCodegenRunConfiguration(this)
  }

  override fun readExternal(element: Element) {
    super.readExternal(element)
    // A stored id that matches no known generator leaves the current generator in place instead of
    // failing.
    JDOMExternalizerUtil.readCustomField(element, "generatorType")?.let { id -> SwCodeGeneratorType.values().find { it.uniqueId == id } }?.let { generatorType = it }
    JDOMExternalizerUtil.readCustomField(element, "language")?.let { language = it }
    JDOMExternalizerUtil.readCustomField(element, "specificationPath")?.let { specificationPath = it }
    JDOMExternalizerUtil.readCustomField(element, "customTemplatesPath")?.let { customTemplatesPath = it }
    JDOMExternalizerUtil.readCustomField(element, "generateToPath")?.let { generateToPath = it }
    JDOMExternalizerUtil.readCustomField(element, "jdkPath")?.let { jdkPath = it }
    // Unlike the other fields, the parameters are always replaced. An element with no parameter
    // children yields an empty list, and a missing name or value attribute becomes null in the
    // view model.
    generationParameters = element.getChildren("parameter").map { CliArgumentViewModel(it.getAttributeValue("name"), it.getAttributeValue("value")) }
  }

  override fun writeExternal(element: Element) {
    super.writeExternal(element)
    JDOMExternalizerUtil.writeCustomField(element, "generatorType", generatorType.uniqueId)
    JDOMExternalizerUtil.writeCustomField(element, "language", language)
    JDOMExternalizerUtil.writeCustomField(element, "specificationPath", specificationPath)
    JDOMExternalizerUtil.writeCustomField(element, "customTemplatesPath", customTemplatesPath)
    JDOMExternalizerUtil.writeCustomField(element, "generateToPath", generateToPath)
    JDOMExternalizerUtil.writeCustomField(element, "jdkPath", jdkPath)
    // A null name or value is written as an absent attribute, which readExternal turns back into
    // null.
    for (parameter in generationParameters) {
      element.addContent(Element("parameter").apply {
        parameter.name?.let { setAttribute("name", it) }
        parameter.value?.let { setAttribute("value", it) }
      })
    }
  }

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState = SwaggerCodegenState(this, environment)

  override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> = SwaggerCodegenFragmentSettingsEditor(this)
}
