package com.intellij.swagger.core.codegen.ui

import javax.swing.DefaultComboBoxModel

/**
 * The items of a codegen combo box, looked up by the text they show.
 */
class SwSelectorComboboxModel : DefaultComboBoxModel<SwItemModel>() {
  fun findItemWithPresentableName(presentableName: String): SwItemModel? =
    (0 until size).map { getElementAt(it) }.firstOrNull { it.presentableName == presentableName }
}
