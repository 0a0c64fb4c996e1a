package com.intellij.aqua.runners.js.core

import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.icons.AllIcons
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField
import com.intellij.javascript.nodejs.packages.nullize
import com.intellij.javascript.nodejs.util.NodePackageDescriptor
import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.RawCommandLineEditor
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.intellij.util.ui.FormBuilder
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * The settings editor of a JS test runner's configuration: its configuration file (one of [configFileNames]), the
 * Node.js interpreter and options, the framework's package, the working directory, the runner's command-line options
 * (completed from the runner's options) and the environment. Subclasses add their fields in [customizePanel] and
 * give the settings builder of their runner.
 */
abstract class JsTestRunConfigurationEditor<Settings : JsTestRunSettings<Settings>, Configuration : JsTestRunConfiguration<Settings>>(
  project: Project,
  packageDescriptor: NodePackageDescriptor,
  cliOptions: List<CliOption>,
  private val frameworkName: String,
  configFileNames: List<String>,
  private val nodeOptionsAvailable: Boolean = true,
) : SettingsEditor<Configuration>() {
  private val configFileField = TextFieldWithBrowseButton()
  private val interpreterField = NodeJsInterpreterField(project)
  private val nodeOptionsEditor = RawCommandLineEditor()
  private val workingDirField = TextFieldWithBrowseButton()
  private val packageField = NodePackageField(interpreterField, packageDescriptor) {
    // The package is looked up from the working directory as typed; a blank field looks up nothing.
    val workingDir = workingDirField.text.trim()
    if (workingDir.isEmpty()) null else LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(workingDir))
  }
  private val cliOptionsEditor = TextFieldWithCompletion(project, CliOptionsCompletionProvider(cliOptions, AllIcons.Nodes.Parameter), "",
                                                         true, true, false)
  private val envVarsField = EnvironmentVariablesTextFieldWithBrowseButton()
  private val panel: JPanel by lazy(JsTestRunConfigurationEditorPanelClosure2(this))

  init {
    // The names the runner looks for when no configuration file is given.
    configFileField.textField.toolTipText = configFileNames.joinToString(", ")
  }

  /** Adds the editor's fields; subclasses add theirs after these. */
  open fun customizePanel(builder: FormBuilder): FormBuilder {
    builder.setAlignLabelOnRight(false)
      .addLabeledComponent(JavaScriptBundle.message("rc.configurationFile.label"), configFileField)
      .addSeparator(8)
      .addLabeledComponent(NodeJsInterpreterField.getLabelTextForComponent(), interpreterField, 8)
    if (nodeOptionsAvailable) {
      builder.addLabeledComponent(JavaScriptBundle.message("rc.nodeOptions.label"), nodeOptionsEditor)
    }
    return builder
      .addLabeledComponent(JavaScriptBundle.message("rc.packageField.label", frameworkName), packageField)
      .addLabeledComponent(JavaScriptBundle.message("rc.workingDirectory.label"), workingDirField)
      .addLabeledComponent(JavaScriptBundle.message("rc.cliOptions.label", frameworkName), cliOptionsEditor)
      .addLabeledComponent(JavaScriptBundle.message("rc.environmentVariables.label"), envVarsField)
  }

  override fun resetEditorFrom(runConfiguration: Configuration) {
    val settings = runConfiguration.settings
    configFileField.text = FileUtil.toSystemDependentName(settings.configFilePath)
    interpreterField.interpreterRef = settings.interpreterRef
    nodeOptionsEditor.text = settings.nodeOptions
    // May detect the package and store it into the configuration's settings, so the settings are read first.
    packageField.selected = runConfiguration.getOrDetectPackage()
    workingDirField.text = FileUtil.toSystemDependentName(settings.workingDir)
    cliOptionsEditor.text = settings.cliOptions
    envVarsField.data = settings.envData
  }

  override fun applyEditorTo(runConfiguration: Configuration) {
    // The scope is the subclasses' field; it is kept from the settings until they set theirs.
    val builder = createSettingsBuilder()
    builder.configFilePath = FileUtil.toSystemIndependentName(configFileField.text.trim())
    builder.interpreterRef = interpreterField.interpreterRef
    builder.nodeOptions = nodeOptionsEditor.text
    builder.frameworkPackage = packageField.selected.nullize()
    builder.workingDir = FileUtil.toSystemIndependentName(workingDirField.text.trim())
    builder.cliOptions = cliOptionsEditor.text
    builder.envData = envVarsField.data
    builder.scope = runConfiguration.settings.scope
    runConfiguration.settings = builder.build()
  }

  override fun createEditor(): JComponent = panel

  /** A builder of the runner's settings with the default values. */
  abstract fun createSettingsBuilder(): JsTestRunSettingsBuilder<Settings>
}
