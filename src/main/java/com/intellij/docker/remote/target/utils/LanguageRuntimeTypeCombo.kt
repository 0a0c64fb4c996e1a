/*
 * A combo box that lists every registered language runtime extension, shows each by its display
 * name, and reports the current selection as a nullable runtime type.
 */
package com.intellij.docker.remote.target.utils

import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import javax.swing.JComboBox

internal class LanguageRuntimeTypeCombo : JComboBox<LanguageRuntimeType<*>>() {
  init {
    val allLanguages = LanguageRuntimeType.EXTENSION_NAME.extensionList
    model = CollectionComboBoxModel(allLanguages)
    renderer = SimpleListCellRenderer.create("") { item -> item.displayName }
  }

  /**
   * The safe cast yields null when nothing is selected, rather than throwing.
   */
  override fun getSelectedItem() = super.getSelectedItem() as? LanguageRuntimeType<*>
}
