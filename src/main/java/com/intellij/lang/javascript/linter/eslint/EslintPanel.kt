/*
 * Builds the ESLint settings form and converts between its fields and an EslintState. The fields
 * are created once with the panel. createCenterComponent lays them out in rows, and
 * EslintPanelBlock, which receives this panel, draws the rules directory part. getState reads the
 * fields into a new state and setState writes a state back, so the two must stay symmetric: a
 * rules directory path is kept only while its check box is on, and whether the stored path is
 * empty decides that check box on the way back.
 */
package com.intellij.lang.javascript.linter.eslint

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.linter.JSLinterBaseView
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.io.FileUtil
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import java.awt.Component

/**
 * ESLint's settings panel: whether ESLint is on, its package, the additional rules directory, extra options and
 * the fixes on save; maps an EslintState to the fields and back.
 */
class EslintPanel(project: Project, fullModeDialog: Boolean) : JSLinterBaseView<EslintState>(fullModeDialog) {
  val enabledCheckBox = JBCheckBox(JavaScriptBundle.message("eslint.configurable.enabled.checkbox"))
  /**
   * The interpreter is passed as a lambda rather than a value, so it is fetched from the project's
   * manager each time the field calls it.
   */
  val eslintPackageField = NodePackageField(project, "eslint") { NodeJsInterpreterManager.getInstance(project).interpreter }
  val rulesDirCheckBox = JBCheckBox(JavaScriptBundle.message("eslint.configurable.rulesDir.checkbox"))
  val additionalRulesDir = TextFieldWithBrowseButton()
  val extraOptions = JBTextField()
  val runOnSaveCheckBox = JBCheckBox(JavaScriptBundle.message("eslint.configurable.runOnSave.checkbox"))

  init {
    // the directory is read only while its check box is on
    rulesDirCheckBox.addItemListener { additionalRulesDir.isEnabled = rulesDirCheckBox.isSelected }
    // The field starts disabled to match the unchecked box, because the listener reacts only to
    // later changes.
    additionalRulesDir.isEnabled = false
  }

  override fun createCenterComponent(): Component = panel {
    row { cell(enabledCheckBox) }
    row(JavaScriptBundle.message("eslint.configurable.package.label")) {
      cell(eslintPackageField).align(AlignX.FILL)
    }
    // EslintPanelBlock gets this panel and is invoked on the builder, so its rows land between the
    // package row and the run-on-save row.
    EslintPanelBlock(this@EslintPanel)(this)
    row { cell(runOnSaveCheckBox) }
  }

  /**
   * An unchecked rules box gives an empty path whatever the field holds. A checked one stores the
   * trimmed text with forward slashes, so "C:\rules " becomes "C:/rules".
   */
  public override fun getState(): EslintState =
    EslintState(eslintPackageField.selected,
                if (rulesDirCheckBox.isSelected) FileUtil.toSystemIndependentName(additionalRulesDir.text.trim()) else "",
                extraOptions.text.trim(),
                runOnSaveCheckBox.isSelected)

  public override fun setState(state: EslintState) {
    eslintPackageField.selected = state.eslintPackage
    rulesDirCheckBox.isSelected = state.additionalRulesDirPath.isNotEmpty()
    // This is set here because the item listener gets no event when the selection does not change.
    additionalRulesDir.isEnabled = rulesDirCheckBox.isSelected
    // The path is shown with the platform's separators, which reverses the conversion in getState.
    additionalRulesDir.text = FileUtil.toSystemDependentName(state.additionalRulesDirPath)
    extraOptions.text = state.extraOptions
    runOnSaveCheckBox.isSelected = state.isRunOnSave
  }
}
