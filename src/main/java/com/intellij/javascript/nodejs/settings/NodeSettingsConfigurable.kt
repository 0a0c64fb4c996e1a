/*
 * A settings page with a single text field tied to NodeJsInterpreterManager's interpreter ref.
 * reset copies the ref's name into the field, isModified compares the trimmed text with that name,
 * and apply stores a ref created from the trimmed text. The companion builds an action that opens
 * the page.
 */
package com.intellij.javascript.nodejs.settings

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * The Node.js settings page: the project's node interpreter.
 */
class NodeSettingsConfigurable(private val project: Project) : Configurable {
  private val interpreterField = JTextField()

  override fun getDisplayName(): String = JavaScriptBundle.message("settings.javascript.nodejs.name")

  override fun createComponent(): JComponent {
    // The field is filled before the panel is returned, so the page shows the current setting as
    // soon as it is built.
    reset()
    return JPanel(BorderLayout()).apply {
      add(JLabel(JavaScriptBundle.message("node.interpreter.label")), BorderLayout.WEST)
      add(interpreterField, BorderLayout.CENTER)
    }
  }

  /**
   * Both this check and apply trim the text, so " node " against a stored "node" does not count as
   * a change.
   */
  override fun isModified(): Boolean =
    interpreterField.text.trim() != NodeJsInterpreterManager.getInstance(project).interpreterRef.referenceName

  override fun apply() {
    NodeJsInterpreterManager.getInstance(project).interpreterRef = NodeJsInterpreterRef.create(interpreterField.text.trim())
  }

  override fun reset() {
    interpreterField.text = NodeJsInterpreterManager.getInstance(project).interpreterRef.referenceName
  }

  companion object {
    /**
     * An action that runs [beforeShow] (e.g. expires a notification) and opens this page.
     */
    @JvmStatic
    fun createConfigureInterpreterAction(project: Project, beforeShow: Runnable): AnAction =
      DumbAwareAction.create(JavaScriptBundle.message("node.js.configure.interpreter.action")) {
        // beforeShow runs first, before the settings dialog is shown.
        beforeShow.run()
        // Each run opens a new configurable, which reads the current setting through
        // createComponent's call to reset.
        ShowSettingsUtil.getInstance().editConfigurable(project, NodeSettingsConfigurable(project), null)
      }
  }
}
