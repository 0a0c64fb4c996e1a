/*
 * Builds the settings form of an HTTP request run configuration as four label and field rows.
 * resetEditorFrom copies the configuration's settings into the fields, showing null values as
 * empty text. applyEditorTo writes the fields back, so an empty field is stored as an empty string
 * rather than null.
 */
package com.intellij.httpClient.http.request.run.config

import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import java.awt.GridLayout
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * The form of an HTTP request run configuration: the file, what of it runs, and the environment.
 */
class HttpRequestRunConfigurationEditor(private val project: Project) : SettingsEditor<HttpRequestRunConfiguration>() {
  private val filePath = JTextField()
  /**
   * The combo lists every HttpRequestRunType constant in declaration order.
   */
  private val runType = JComboBox(HttpRequestRunType.entries.toTypedArray())
  private val requestIdentifier = JTextField()
  private val environment = JTextField()

  override fun resetEditorFrom(s: HttpRequestRunConfiguration) {
    val settings = s.settings
    filePath.text = settings.filePath.orEmpty()
    runType.selectedItem = settings.runType
    requestIdentifier.text = settings.requestIdentifier.orEmpty()
    environment.text = settings.environment.orEmpty()
  }

  override fun applyEditorTo(s: HttpRequestRunConfiguration) {
    val settings = s.settings
    settings.filePath = filePath.text
    // selectedItem is typed Object and may be null, hence the nullable cast.
    settings.runType = runType.selectedItem as HttpRequestRunType?
    settings.requestIdentifier = requestIdentifier.text
    settings.environment = environment.text
  }

  /**
   * GridLayout(0, 2) means any number of rows and two columns, so each label sits to the left of
   * its field.
   */
  override fun createEditor(): JComponent = JPanel(GridLayout(0, 2)).apply {
    add(JLabel("File:")); add(filePath)
    add(JLabel("Run:")); add(runType)
    add(JLabel("Request:")); add(requestIdentifier)
    add(JLabel("Environment:")); add(environment)
  }
}
