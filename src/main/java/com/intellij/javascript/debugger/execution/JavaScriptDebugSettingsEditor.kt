package com.intellij.javascript.debugger.execution

import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowser
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * The settings page of a JavaScript Debug configuration: the URL to open and the table of local files mapped to URLs. The
 * browser (engine) is kept as it is.
 */
class JavaScriptDebugSettingsEditor(project: Project) : SettingsEditor<JavaScriptDebugConfiguration>() {
  val urlField: JTextField = JTextField()
  val mappingsPanel: JSLocalFilesMappingPanel = JSLocalFilesMappingPanel(project) { urlField.text.trim() }

  override fun resetEditorFrom(configuration: JavaScriptDebugConfiguration) {
    urlField.text = configuration.uri.orEmpty()
    mappingsPanel.resetFrom(configuration.mappings)
  }

  override fun applyEditorTo(configuration: JavaScriptDebugConfiguration) {
    configuration.uri = urlField.text.trim().ifEmpty { null }
    mappingsPanel.applyTo(configuration.mappings)
  }

  override fun createEditor(): JComponent {
    val urlPanel = JPanel(BorderLayout(8, 0))
    urlPanel.add(JLabel(JSDebuggerBundle.message("js.debug.configuration.url.label")), BorderLayout.WEST)
    urlPanel.add(urlField, BorderLayout.CENTER)
    val panel = JPanel(BorderLayout(0, 8))
    panel.add(urlPanel, BorderLayout.NORTH)
    panel.add(mappingsPanel, BorderLayout.CENTER)
    return panel
  }

  companion object {
    /** The browsers a JavaScript Debug configuration can debug in: those of the Chrome family. */
    @JvmField
    val BROWSER_CONDITION: Condition<WebBrowser> = Condition { it.family == BrowserFamily.CHROME }
  }
}
