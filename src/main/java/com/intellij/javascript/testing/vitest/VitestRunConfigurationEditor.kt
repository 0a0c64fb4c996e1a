/*
 * Provides the Swing editor for the Vitest run configuration. The fields are created at
 * construction, and init links the package field to the interpreter and working-directory fields
 * before laying everything out once with FormBuilder. resetEditorFrom copies the configuration's
 * settings into the fields, and applyEditorTo reads every field back into a new VitestRunSettings
 * that replaces the configuration's settings. Paths are shown with system-dependent separators and
 * shortened, then turned back into absolute paths when stored.
 */
package com.intellij.javascript.testing.vitest

import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField
import com.intellij.javascript.nodejs.packages.nullize
import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.javascript.testing.runScope.JsTestRunScopeComponent
import com.intellij.javascript.testing.vitest.config.VitestConfig
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.RawCommandLineEditor
import com.intellij.ui.TextFieldWithHistory
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.SwingHelper
import com.intellij.util.ui.UIUtil
import com.intellij.webcore.ui.PathShortener

import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class VitestRunConfigurationEditor(project: Project) : SettingsEditor<VitestRunConfiguration>() {
  private val configPathTextFieldWithBrowseButton: TextFieldWithHistoryWithBrowseButton = createConfigurationFileTextField(project)
  private val interpreterField: NodeJsInterpreterField = NodeJsInterpreterField(project)
  private val nodeOptionsEditor: RawCommandLineEditor = RawCommandLineEditor().withMonospaced(false)
  /**
   * Assigned in init because its directory lookup reads workingDirComponent.
   */
  private val vitestPackageField: NodePackageField
  private val workingDirComponent: TextFieldWithBrowseButton = createWorkingDirComponent(project)
  private val vitestOptionsEditor: TextFieldWithCompletion = createVitestOptionsEditor(project)
  private val envVarsComponent = EnvironmentVariablesTextFieldWithBrowseButton()
  private val scopeComponent: JsTestRunScopeComponent
  private val panel: JPanel

  init {
    val vitestPackage = VitestUtil.PKG_DESCRIPTOR
    // The package field lists candidates through the interpreter field. The lambda gives it a
    // directory context by reading the working-directory text each time it runs: an empty text
    // gives null, and a path that is not found also gives null.
    vitestPackageField = NodePackageField(
      interpreterField, vitestPackage
    ) {
      val cwdPath = PathShortener.getAbsolutePath(workingDirComponent.textField)
      if (cwdPath.isEmpty()) null else LocalFileSystem.getInstance().findFileByPath(cwdPath)
    }

    // The width of the environment-variables label, without its mnemonic marker, is passed to the
    // scope component so its own layout is sized from that label.
    val debugLabelSize = JLabel(UIUtil.removeMnemonic(JavaScriptBundle.message("rc.environmentVariables.label")))
      .getPreferredSize().getWidth().toInt()
    scopeComponent = JsTestRunScopeComponent(project, debugLabelSize, true)
    panel = FormBuilder()
      .setAlignLabelOnRight(false)
      .addLabeledComponent(JavaScriptBundle.message("vitest.rc.configurationFile.label"), configPathTextFieldWithBrowseButton)
      .addSeparator(8)
      .addLabeledComponent(NodeJsInterpreterField.getLabelTextForComponent(), interpreterField, 8)
      .addLabeledComponent(JavaScriptBundle.message("rc.nodeOptions.label"), nodeOptionsEditor)
      .addLabeledComponent(JavaScriptBundle.message("vitest.rc.vitestPackageField.label"), vitestPackageField)
      .addLabeledComponent(JavaScriptBundle.message("rc.workingDirectory.label"), workingDirComponent)
      .addLabeledComponent(JavaScriptBundle.message("vitest.rc.vitestOptions.label"), vitestOptionsEditor)
      .addLabeledComponent(JavaScriptBundle.message("rc.environmentVariables.label"), envVarsComponent)
      .addSeparator(8)
      .addComponent(scopeComponent.component)
      .getPanel()
  }

  override fun resetEditorFrom(runConfiguration: VitestRunConfiguration) {
    val settings = runConfiguration.settings
    // The stored path is converted to system-dependent separators for display and added to the
    // history list.
    configPathTextFieldWithBrowseButton.setTextAndAddToHistory(FileUtil.toSystemDependentName(settings.configFilePath))
    interpreterField.interpreterRef = settings.interpreterRef
    nodeOptionsEditor.text = settings.nodeOptions
    // This can run package detection, and detection writes the found package into the
    // configuration's settings while the editor is only being reset.
    vitestPackageField.selected = runConfiguration.getOrDetectVitestPackage()
    workingDirComponent.text = FileUtil.toSystemDependentName(settings.workingDir)
    vitestOptionsEditor.text = settings.vitestOptions
    envVarsComponent.data = settings.envData
    scopeComponent.resetEditorFrom(settings.scope)
  }

  override fun applyEditorTo(runConfiguration: VitestRunConfiguration) {
    // Starts from an empty builder, not settings.builder(), so any setting without a field in this
    // editor is reset to the builder's default.
    val builder = VitestRunSettings.Builder()
    builder.configFilePath =
      PathShortener.getAbsolutePath((configPathTextFieldWithBrowseButton.childComponent as TextFieldWithHistory).textEditor)
    builder.interpreterRef = interpreterField.interpreterRef
    builder.nodeOptions = nodeOptionsEditor.text
    // nullize() allows the stored package to be null, and a null package makes
    // getOrDetectVitestPackage detect a package again.
    builder.vitestPackage = vitestPackageField.selected.nullize()
    // Turns the shortened path shown in the field back into an absolute path before it is stored.
    builder.workingDir = PathShortener.getAbsolutePath(workingDirComponent.textField)
    builder.vitestOptions = vitestOptionsEditor.text
    builder.envData = envVarsComponent.data
    builder.scope = scopeComponent.scope
    runConfiguration.settings = builder.build()
  }

  override fun createEditor(): JComponent {
    return panel
  }

  companion object {
    private fun createVitestOptionsEditor(project: Project): TextFieldWithCompletion {
      // Completion of Vitest command-line options comes from this provider, and the field starts
      // empty with placeholder text.
      val provider = VitestCliOptionsCompletionProvider()
      val vitestOptions = TextFieldWithCompletion(project, provider, "", true, false, false)
      vitestOptions.setPlaceholder(JavaScriptBundle.message("vitest.rc.vitestOptions.emptyText"))
      return vitestOptions
    }

    private fun createConfigurationFileTextField(project: Project): TextFieldWithHistoryWithBrowseButton {
      val configPathTextFieldWithBrowseButton = TextFieldWithHistoryWithBrowseButton()
      PathShortener.enablePathShortening((configPathTextFieldWithBrowseButton.childComponent as TextFieldWithHistory).textEditor, null)

      val textFieldWithHistory: TextFieldWithHistory = configPathTextFieldWithBrowseButton.childComponent
      textFieldWithHistory.setHistorySize(-1)
      textFieldWithHistory.setMinimumAndPreferredWidth(0)
      PathShortener.enablePathShortening(textFieldWithHistory.textEditor, null)
      // The lambda runs on each expansion of the drop-down, so the list always shows the project's
      // current possible config files, written relative to the user's home and sorted
      // alphabetically.
      SwingHelper.addHistoryOnExpansion(textFieldWithHistory) {
        VitestConfig.listPossibleConfigFilesInProject(project).map { configFile: VirtualFile ->
          FileUtil.getLocationRelativeToUserHome(
            FileUtil.toSystemDependentName(configFile.path),
            false
          )
        }.sorted()
      }
      // The browse dialog accepts a single file and excludes JAR contents.
      SwingHelper.installFileCompletionAndBrowseDialog(
        project, configPathTextFieldWithBrowseButton,
        JavaScriptBundle.message("vitest.rc.configurationFile.title"),
        FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor()
      )
      return configPathTextFieldWithBrowseButton
    }

    private fun createWorkingDirComponent(project: Project): TextFieldWithBrowseButton {
      val workingDirComponent = TextFieldWithBrowseButton()
      PathShortener.enablePathShortening(workingDirComponent.textField, null)
      // Unlike the config-file field, this dialog accepts only a single folder.
      SwingHelper.installFileCompletionAndBrowseDialog(
        project,
        workingDirComponent,
        JavaScriptBundle.message("rc.workingDirectory.browseDialogTitle"),
        FileChooserDescriptorFactory.createSingleFolderDescriptor()
      )
      return workingDirComponent
    }
  }
}
