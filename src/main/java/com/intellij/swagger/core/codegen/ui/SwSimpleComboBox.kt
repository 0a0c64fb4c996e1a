/*
 * Builds a read-only combo box of SwItemModel entries backed by an SwSelectorComboboxModel.
 * Setting the selection to any SwItemModel selects the model's own entry with the same
 * presentableName instead, so matching is by name and not by instance. Speed search and the
 * renderer both use presentableName, and the renderer also shows hint as a tooltip. The optional
 * listener is attached only after the items and initial selection are set, so those setup changes
 * never reach it.
 */
package com.intellij.swagger.core.codegen.ui

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBLabel
import java.awt.event.ItemListener

fun createSimpleCombobox(defaultItems: Collection<SwItemModel>,
                         defaultSelectedItem: SwItemModel? = defaultItems.firstOrNull(),
                         itemListener: ItemListener? = null
): ComboBox<SwItemModel> {
  val comboboxModel = SwSelectorComboboxModel()
  val comboBox = object : ComboBox<SwItemModel>(comboboxModel) {
    override fun setSelectedItem(anObject: Any?) {
      // Any argument that is not an SwItemModel, such as null, is passed through unchanged.
      val itemToSelect = if (anObject is SwItemModel && (dataModel is SwSelectorComboboxModel)) {
        (dataModel as SwSelectorComboboxModel).findItemWithPresentableName(anObject.presentableName)
      }
      else {
        anObject
      }
      super.setSelectedItem(itemToSelect)
    }
  }
  comboBox.isEditable = false
  comboBox.editor = SwItemComboboxEditor(comboboxModel)

  defaultItems.forEach { comboBox.addItem(it) }

  comboBox.selectedItem = defaultSelectedItem
  // Added after the initial selection, so the listener receives only later selection changes.
  if (itemListener != null) {
    comboBox.addItemListener(itemListener)
  }

  ComboboxSpeedSearch.installSpeedSearch(comboBox) { it.presentableName }

  comboBox.renderer = SimpleListCellRenderer.create { label: JBLabel, value: SwItemModel?, _ ->
    label.text = value?.presentableName ?: ""
    label.toolTipText = value?.hint
  }

  return comboBox
}
