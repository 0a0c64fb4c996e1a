package com.intellij.swagger.core.codegen.ui

import javax.swing.plaf.basic.BasicComboBoxEditor

/**
 * Shows an item by its presentable name; typed text selects the model's item of that name, or stays
 * as typed.
 */
class SwItemComboboxEditor(private val model: SwSelectorComboboxModel) : BasicComboBoxEditor() {
  override fun setItem(anObject: Any?) {
    super.setItem((anObject as? SwItemModel)?.presentableName ?: anObject)
  }

  override fun getItem(): Any? {
    val text = super.getItem()?.toString() ?: return null
    return model.findItemWithPresentableName(text) ?: text
  }
}
