package com.intellij.docker.registry

import com.intellij.ui.MutableCollectionComboBoxModel

/**
 * A combo-box model that keeps each item once: adding an item it already holds does nothing.
 */
class UniqueElementsComboBoxModel<T> : MutableCollectionComboBoxModel<T>() {
  override fun add(item: T) {
    if (!contains(item)) super.add(item)
  }
}
