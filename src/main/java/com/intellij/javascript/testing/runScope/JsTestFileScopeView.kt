/*
 * Scope editor for running a single test file. The companion factory builds the file field, and
 * the suite/test views reuse it as well. resetFrom shows the scope's file path with platform
 * separators, and applyTo stores the field's absolute path in the builder.
 */
package com.intellij.javascript.testing.runScope

import com.intellij.execution.ui.CommonProgramParametersPanel
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.io.FileUtil
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.util.ObjectUtils
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.SwingHelper
import com.intellij.webcore.ui.PathShortener

import javax.swing.JComponent
import javax.swing.JPanel

class JsTestFileScopeView(project: Project) : JsTestRunScopeView() {

  private val panel: JPanel
  /**
   * Initialized before the init block, so the form can embed it.
   */
  private val testFileTextFieldWithBrowseButton: TextFieldWithBrowseButton = createTestFileTextField(project)

  init {
    panel = FormBuilder()
      .setAlignLabelOnRight(false)
      .addLabeledComponent(JavaScriptBundle.message("rc.testRunScope.testFile.label"), testFileTextFieldWithBrowseButton)
      .panel
  }

  override val component: JComponent
    get() = panel

  override fun resetFrom(scope: JsTestRunScope) {
    testFileTextFieldWithBrowseButton.text = FileUtil.toSystemDependentName(scope.testFilePath)
  }

  override fun applyTo(builder: JsTestRunScope.Builder) {
    val filePath = PathShortener.getAbsolutePath(testFileTextFieldWithBrowseButton.textField)
    builder.setTestFilePath(filePath)
  }

  companion object {
    fun createTestFileTextField(project: Project): TextFieldWithBrowseButton {
      return TextFieldWithBrowseButton().apply {
        PathShortener.enablePathShortening(textField, null)

        // Limits the browse dialog to selecting a single file.
        SwingHelper.installFileCompletionAndBrowseDialog(
          project, this,
          JavaScriptBundle.message("rc.testRunScope.testFile.browseTitle"),
          FileChooserDescriptorFactory.createSingleFileDescriptor()
        )

        // Macro support is added only when the inner text field is an ExtendableTextField;
        // otherwise this step is skipped.
        ObjectUtils.tryCast(textField, ExtendableTextField::class.java)?.let {
          CommonProgramParametersPanel.addMacroSupport(it)
        }
      }
    }
  }
}
