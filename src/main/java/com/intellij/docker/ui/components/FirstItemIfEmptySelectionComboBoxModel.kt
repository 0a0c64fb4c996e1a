package com.intellij.docker.ui.components

import com.intellij.ui.CollectionComboBoxModel

/**
 * A combo box model that reads its first item as selected while nothing is selected.
 */
class FirstItemIfEmptySelectionComboBoxModel<T> : CollectionComboBoxModel<T>() {
  override fun getSelectedItem(): Any? = super.getSelectedItem() ?: items.firstOrNull()
}
