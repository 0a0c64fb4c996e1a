/*
 * Provides the settings page for one web bundler, with three radio buttons and a file field. The
 * buttons choose whether the config is disabled, detected automatically or read from a chosen
 * path. reset copies the manager's stored path and mode into the controls, isModified compares
 * them back, and apply fills the subclass's createConfiguration object, checks it and passes it to
 * configManager. The buttons only become exclusive in createComponent, which is where they join a
 * ButtonGroup. The listener that shows the path field in manual mode is also attached there.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.linter.JSLinterUtil
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.help.HelpManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextBrowseFolderListener
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.JBUI.Borders.empty
import com.intellij.util.ui.JBUI.Borders.emptyLeft
import com.intellij.util.ui.UI.PanelFactory.panel
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel

abstract class WebBundlerConfigurable(protected val project: Project) : SearchableConfigurable, Configurable.NoScroll {
  abstract val configManager: WebBundlerConfigManager

  private val configPathField = TextFieldWithBrowseButton()
  private val automaticModeButton = JBRadioButton(JavaScriptBundle.message("bundler.configuration.automatic"))
  private val manualModeButton = JBRadioButton(JavaScriptBundle.message("bundler.configuration.manual"))
  private val disabledModeButton = JBRadioButton(JavaScriptBundle.message("bundler.configuration.disabled"))
  /**
   * Subclasses may override this to limit which files the chooser offers; it is passed as is to
   * the descriptor in setupConfigPathField.
   */
  protected open val fileFilter: Condition<in VirtualFile>? = null

  override fun isModified(): Boolean {
    val bundlerConfigPath = configManager.globalConfigPath
    // The stored path is compared in system-dependent form against the trimmed field text, so a
    // difference only in separators or surrounding spaces does not mark the page modified.
    val settingsDiffer = FileUtil.toSystemDependentName(bundlerConfigPath) != configPathField.text.trim()
    val modeDiffers = getSelectedMode() != configManager.configurationMode

    return settingsDiffer || modeDiffers
  }

  /**
   * With no button selected, as before reset first runs, this falls through to AUTO.
   */
  private fun getSelectedMode(): WebBundlerConfigurationMode =
    when {
      manualModeButton.isSelected -> WebBundlerConfigurationMode.MANUAL
      disabledModeButton.isSelected -> WebBundlerConfigurationMode.DISABLED
      else -> WebBundlerConfigurationMode.AUTO
    }

  override fun createComponent(): JComponent {
    // The bundler's display name is needed by the labels below, so a bundlerId with no registered
    // definition fails here with an error.
    val bundlerName = WebBundlerDefinitionsProvider.getInstance(project).findDefinitionById(configManager.bundlerId)?.presentation ?: 
        error("Bundler definition ${configManager.bundlerId} is not found")

    // The group makes the three buttons mutually exclusive, and it is also the set that the
    // visibility listener is attached to below.
    val modeButtonsGroup = ButtonGroup().apply {
      add(automaticModeButton)
      add(manualModeButton)
      add(disabledModeButton)
    }

    setupConfigPathField()

    val configurationFieldsPanel =
      panel(configPathField)
        .withLabel(JavaScriptBundle.message("bundler.configuration.field"))
        .createPanel()

    val configurationPanel = JPanel(BorderLayout(0, 0)).apply {
      // The left inset is computed from manualModeButton, which indents the path field under that
      // button.
      border = empty(5, JSLinterUtil.getMarginForRadioButton(manualModeButton), 0, 0)
      add(configurationFieldsPanel, BorderLayout.NORTH)
    }

    val automaticModeWithHelp = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
      add(automaticModeButton)
      add(ContextHelpLabel.createWithLink(
        null,
        JavaScriptBundle.message("bundler.configuration.automatic.hint", ApplicationNamesInfo.getInstance().fullProductName, bundlerName),
        JavaScriptBundle.message("bundler.configuration.automatic.how.it.works")) {
        // The link opens the inherited helpTopic of this page.
        HelpManager.getInstance().invokeHelp(helpTopic)
      }.apply {
        border = emptyLeft(10)
      })
    }

    val builder = FormBuilder.createFormBuilder()
      .setHorizontalGap(10)
      .setVerticalGap(4)
      .addComponent(JBLabel(JavaScriptBundle.message("bundler.configuration.detect.description", bundlerName)))
      .addComponent(disabledModeButton)
      .addComponent(automaticModeWithHelp)
      .addComponent(manualModeButton)
      .addComponent(configurationPanel)

    // Only SELECTED events are handled, so each switch produces one update, made when the newly
    // chosen button's state is set.
    val listener = ItemListener { e ->
      if (e.stateChange != ItemEvent.SELECTED) {
        return@ItemListener
      }

      // The panel starts visible. reset hides or shows it through the ItemEvent that setting
      // isSelected fires, which relies on createComponent having run first.
      configurationPanel.isVisible = manualModeButton.isSelected
    }

    for (button in modeButtonsGroup.elements) {
      button.addItemListener(listener)
    }

    // Placing the form at NORTH keeps it at its preferred height instead of stretching it to fill
    // the page.
    return JPanel(BorderLayout()).apply { add(builder.panel, BorderLayout.NORTH) }
  }

  private fun setupConfigPathField() {
    // The arguments allow choosing a single file only, with no folders or jar handling.
    val descriptor = FileChooserDescriptor(true, false, false, false, false, false).withFileFilter(fileFilter)
    configPathField.addBrowseFolderListener(TextBrowseFolderListener(descriptor, project))
  }

  override fun apply() {
    val configuration = createConfiguration().apply {
      // A blank field is stored as null, e.g. "  " trims to "" and becomes null.
      path = configPathField.text.trim().ifEmpty { null }
      mode = getSelectedMode()
    }

    // A ConfigurationException thrown here happens before applySettings, so manual mode without a
    // path leaves the stored settings unchanged.
    validateConfiguration(configuration)

    configManager.applySettings(configuration, true)
  }

  /**
   * apply overwrites the path and mode of the returned object, so subclasses only choose its
   * concrete type and any extra fields.
   */
  abstract fun createConfiguration(): WebBundlerConfiguration

  private fun validateConfiguration(configuration: WebBundlerConfiguration) {
    if (configuration.mode == WebBundlerConfigurationMode.MANUAL && configuration.path.isNullOrEmpty()) {
      throw ConfigurationException(JavaScriptBundle.message("bundler.configuration.field.required.error"))
    }
  }

  override fun reset() {
    // The path is shown with native separators, the same form that isModified compares against.
    configPathField.text = FileUtil.toSystemDependentName(configManager.globalConfigPath)

    // The else branch covers both AUTO and NONE, so a stored NONE selects the automatic button.
    when (configManager.configurationMode) {
      WebBundlerConfigurationMode.MANUAL -> manualModeButton.isSelected = true
      WebBundlerConfigurationMode.DISABLED -> disabledModeButton.isSelected = true
      else -> automaticModeButton.isSelected = true
    }
  }
}
