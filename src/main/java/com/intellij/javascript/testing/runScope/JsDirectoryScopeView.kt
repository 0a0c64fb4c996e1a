/*
 * Scope editor for choosing a test directory. It shows one labeled folder field with completion
 * and a browse dialog. resetFrom copies the scope's directory path into the field, and applyTo
 * writes the field's absolute path back to the builder.
 */
package com.intellij.javascript.testing.runScope

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.SwingHelper
import com.intellij.webcore.ui.PathShortener

import javax.swing.JComponent
import javax.swing.JPanel

class JsDirectoryScopeView(project: Project) : JsTestRunScopeView() {

  override val component: JComponent
    get() = panel

  private val panel: JPanel
  /**
   * Declared and initialized before the init block, so the field already exists when the form is
   * built below.
   */
  private val testDirectoryTextFieldWithBrowseButton: TextFieldWithBrowseButton = createTestDirectoryTextField(project)

  init {
    panel = FormBuilder()
      .setAlignLabelOnRight(false)
      .addLabeledComponent(JavaScriptBundle.message("rc.testRunScope.testDirectory.label"), testDirectoryTextFieldWithBrowseButton)
      .panel
  }

  override fun resetFrom(scope: JsTestRunScope) {
    // Converts the stored path to the platform's separators for display.
    testDirectoryTextFieldWithBrowseButton.text = FileUtil.toSystemDependentName(scope.testDirectoryPath)
  }

  override fun applyTo(builder: JsTestRunScope.Builder) {
    // Reads the text as an absolute path, which reverses the display shortening enabled in
    // createTestDirectoryTextField.
    val directoryPath = PathShortener.getAbsolutePath(testDirectoryTextFieldWithBrowseButton.textField)
    builder.setTestDirectoryPath(directoryPath)
  }

  companion object {
    fun createTestDirectoryTextField(project: Project): TextFieldWithBrowseButton {
      return TextFieldWithBrowseButton().apply {
        PathShortener.enablePathShortening(textField, null)

        // Restricts browsing to selecting a single folder.
        SwingHelper.installFileCompletionAndBrowseDialog(
          project, this,
          JavaScriptBundle.message("rc.testRunScope.testDirectory.browseTitle"),
          FileChooserDescriptorFactory.createSingleFolderDescriptor()
        )
      }
    }
  }
}
