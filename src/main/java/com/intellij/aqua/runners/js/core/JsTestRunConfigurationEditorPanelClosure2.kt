/*
 * Builds the editor's panel by letting the editor customize a fresh FormBuilder, then returns that
 * form's panel.
 */
package com.intellij.aqua.runners.js.core

import com.intellij.util.ui.FormBuilder
import javax.swing.JPanel

internal class JsTestRunConfigurationEditorPanelClosure2(private val editor: JsTestRunConfigurationEditor<*, *>) : () -> JPanel {
  override fun invoke(): JPanel {
    return editor.customizePanel(FormBuilder()).panel
  }
}
