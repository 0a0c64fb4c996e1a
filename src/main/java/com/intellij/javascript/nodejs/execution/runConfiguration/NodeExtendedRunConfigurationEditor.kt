/*
 * Wraps a main settings editor and embeds, below it, the editor of the first registered extension
 * that asks to extend the main editor and applies to the configuration. On every reset or apply it
 * first syncs the main editor and then picks the extension again. When the choice changes, it
 * swaps the embedded panel and disposes the old editor. Both the main editor and the embedded
 * editor are disposed with this one through Disposer. createEditor must run before any swap,
 * because updateCurrentEditor touches rootPanel.
 */
package com.intellij.javascript.nodejs.execution.runConfiguration

import com.intellij.javascript.nodejs.execution.AbstractNodeTargetRunProfile
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.util.Disposer
import com.intellij.util.ui.JBUI
import java.awt.FlowLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JPanel

class NodeExtendedRunConfigurationEditor<R : AbstractNodeTargetRunProfile>(
  private val mainSettingsEditor: SettingsEditor<R>,
) : SettingsEditor<R>() {
  /**
   * Holds the embedded extension and its editor. It is null when no extension applies or the
   * chosen one supplied no editor.
   */
  private var addon: Addon<R>? = null
  /**
   * Set by createEditor. Adding or removing a component before that throws an
   * uninitialized-property error.
   */
  private lateinit var rootPanel: JPanel

  init {
    // Disposing this editor also disposes the wrapped main editor.
    Disposer.register(this, mainSettingsEditor)
  }

  override fun resetEditorFrom(runConfiguration: R) {
    mainSettingsEditor.resetFrom(runConfiguration)
    // Runs after the main reset so that the extension is chosen from the loaded configuration. The
    // resulting addon editor is then reset as well.
    updateCurrentEditor(runConfiguration)
    addon?.settingsEditor?.resetFrom(runConfiguration)
  }

  @Throws(ConfigurationException::class)
  override fun applyEditorTo(runConfiguration: R) {
    mainSettingsEditor.applyTo(runConfiguration)
    // The main editor's values are written first, so the extension choice reflects the user's
    // current edits.
    val updated = updateCurrentEditor(runConfiguration)
    if (addon != null) {
      // A newly swapped-in editor holds no user input yet, so it is loaded from the configuration
      // rather than applied to it.
      if (updated) {
        addon!!.settingsEditor.resetFrom(runConfiguration)
      } else {
        addon!!.settingsEditor.applyTo(runConfiguration)
      }
    }
  }

  /**
   * Returns true when the chosen extension changed, including a change from none or to none. If
   * the extension is the same, or none both times, nothing is touched and the result is false.
   */
  private fun updateCurrentEditor(runConfiguration: R): Boolean {
    val newExtension = AbstractNodeRunConfigurationExtension.EP_NAME.extensionList
      .find { it.shouldExtendMainEditor() && it.isApplicableFor(runConfiguration) }
    // Compares extensions only, so an existing addon is kept as it is whenever the same extension
    // is chosen again.
    if (addon?.extension != newExtension) {
      if (addon != null) {
        rootPanel.remove(addon!!.settingsEditorComponent)
        Disposer.dispose(addon!!.settingsEditor)
      }
      addon = null
      // An extension may return null here, which leaves addon null. Every later call then sees a
      // change (null versus the extension), tries again and returns true.
      val newEditor = newExtension?.createEditor(runConfiguration)
      if (newExtension != null && newEditor != null) {
        addon = Addon(newExtension, newEditor).also {
          // Row 1 sits between the main editor (row 0) and the filler (row 2), with a top inset of
          // 10.
          rootPanel.add(it.settingsEditorComponent, GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                                                      JBUI.insetsTop(10), 0, 0))
          // Registered so that disposing this editor also disposes the addon editor.
          Disposer.register(this, it.settingsEditor)
        }
      }
      return true
    }
    return false
  }

  override fun createEditor(): JComponent {
    rootPanel = JPanel(GridBagLayout()).apply {
      add(mainSettingsEditor.component, GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                           GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                                           JBUI.emptyInsets(), 0, 0))
      // The row 2 filler takes all the vertical weight (1.0), so rows 0 and 1 stay packed at the
      // top.
      add(JPanel(FlowLayout(FlowLayout.LEADING, 0, 0)), GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                                                                           GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                                                           JBUI.emptyInsets(), 0, 0))
    }
    return rootPanel
  }

  /**
   * settingsEditorComponent is captured once at creation, so the same component instance is the
   * one later removed from rootPanel.
   */
  private data class Addon<R : AbstractNodeTargetRunProfile>(
    val extension: AbstractNodeRunConfigurationExtension,
    val settingsEditor: SettingsEditor<R>,
    val settingsEditorComponent: JComponent = settingsEditor.component,
  )
}
