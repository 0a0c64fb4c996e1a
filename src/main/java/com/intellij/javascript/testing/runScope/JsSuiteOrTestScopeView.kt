/*
 * Shared editor for scopes that target named suites or tests inside one file. It combines a
 * test-file field with a full-name editor whose popup title and label come from the subclass.
 * resetFrom fills both from a scope, and applyTo writes the file path and name list to the builder
 * together.
 */
package com.intellij.javascript.testing.runScope

import com.intellij.javascript.testFramework.util.TestFullNameView
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.ui.FormBuilder
import com.intellij.webcore.ui.PathShortener

import javax.swing.JComponent
import javax.swing.JPanel

abstract class JsSuiteOrTestScopeView(project: Project,
                                      fullTestNamePopupTitle: String,
                                      fullTestNameLabel: String) : JsTestRunScopeView() {

  override val component: JComponent
    get() = panel

  private val panel: JPanel
  /**
   * Reuses the test-file field factory, so this field gets the same completion, browse dialog and
   * macro support as the file scope view.
   */
  private val testFileTextFieldWithBrowseButton: TextFieldWithBrowseButton = JsTestFileScopeView.createTestFileTextField(project)
  /**
   * Created before the init block, because the form below embeds its component.
   */
  private val testNameView: TestFullNameView = TestFullNameView(fullTestNamePopupTitle)

  init {
    panel = FormBuilder()
      .setAlignLabelOnRight(false)
      .addLabeledComponent(JavaScriptBundle.message("rc.testRunScope.testFile.label"), testFileTextFieldWithBrowseButton)
      .addLabeledComponent(fullTestNameLabel, testNameView.component)
      .panel
  }

  override fun resetFrom(scope: JsTestRunScope) {
    testFileTextFieldWithBrowseButton.text = FileUtil.toSystemDependentName(scope.testFilePath)
    // The whole name list from the scope replaces what the view held before.
    testNameView.names = scope.testNames
  }

  override fun applyTo(builder: JsTestRunScope.Builder) {
    val testFilePath = PathShortener.getAbsolutePath(testFileTextFieldWithBrowseButton.textField)
    builder.setTestFilePath(testFilePath)
    val names = testNameView.names
    builder.setTestNames(names)
  }
}
