/*
 * Defines the name column of the CLI arguments table. Names are edited through a combo box filled
 * from propertiesFetcher. When the user picks an entry, editing moves to the value cell of the
 * selected row after the current event finishes. The mySelecting flag keeps the selection made
 * when the editor opens from counting as a user pick. Committing a new name through setValue
 * resets the row's value to that property's default.
 */
package com.intellij.swagger.core.codegen.ui

import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.codegen.CliArgumentViewModel
import com.intellij.swagger.core.codegen.completion.PropertyMeta
import com.intellij.ui.TableUtil
import com.intellij.util.ui.AbstractTableCellEditor
import com.intellij.util.ui.ColumnInfo
import java.awt.Component
import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import javax.swing.JTable
import javax.swing.SwingUtilities
import javax.swing.table.TableCellEditor

internal class ParameterNameColumn(private val propertiesFetcher: () -> List<PropertyMeta>, private val tableView: CliParametersTableView
) : ColumnInfo<CliArgumentViewModel, String>(SwaggerBundle.message("run.configuration.codegen.parameter.name.title")) {

  override fun valueOf(item: CliArgumentViewModel): String {
    // A row with no name shows as an empty cell.
    return item.name ?: ""
  }

  override fun setValue(item: CliArgumentViewModel, name: String) {
    // Re-committing the same name returns early and leaves a hand-edited value in place.
    if (item.name == name) return
    item.name = name
    // Picking another name replaces the value with that property's default, or null when the name
    // is unknown.
    val meta = propertiesFetcher().firstOrNull { it.propertyName == name }
    item.value = meta?.defaultValue
  }

  override fun isCellEditable(item: CliArgumentViewModel?): Boolean {
    return true
  }

  override fun getEditor(item: CliArgumentViewModel?): TableCellEditor {
    return object : AbstractTableCellEditor() {
      /**
       * Set only while getTableCellEditorComponent syncs the combo to the cell, so the item
       * listener ignores that change.
       */
      private var mySelecting = false
      /**
       * Holds the cell's value when editing starts, and is returned by getCellEditorValue when
       * nothing is selected.
       */
      private var myValue: Any = ""

      /**
       * A new combo is built for each getEditor call, so its entries reflect the property list at
       * that moment.
       */
      private val myVariantsCB = createSimpleCombobox(
        propertiesFetcher().map { SwItemModel(it.propertyName, it.defaultValue, it.hint) },
        itemListener = ItemListener { itemEvent: ItemEvent ->
          val selectedObjects = itemEvent.itemSelectable.selectedObjects
          if (!mySelecting && selectedObjects.singleOrNull() is SwItemModel) {
            // invokeLater lets the name edit finish before editing starts on column 1 of the
            // selected row.
            SwingUtilities.invokeLater { TableUtil.editCellAt(tableView, tableView.selectedRow, 1) }
          }
        }
      )

      override fun getTableCellEditorComponent(table: JTable, value: Any, isSelected: Boolean, row: Int, column: Int): Component {
        myValue = value
        mySelecting = true
        try {
          // Selects the entry whose presentableName equals the cell value; for example, a name
          // that no entry has gives -1, which leaves nothing selected.
          myVariantsCB.selectedIndex = (0 until myVariantsCB.itemCount).firstOrNull {
            (myVariantsCB.getItemAt(it) as? SwItemModel)?.presentableName == value
          } ?: -1
        }
        finally {
          // The flag is cleared in finally, so a failed sync cannot leave later user picks
          // ignored.
          mySelecting = false
        }
        return myVariantsCB
      }

      override fun getCellEditorValue(): Any {
        val presentableName = (myVariantsCB.selectedItem as? SwItemModel)?.presentableName
        // No selection keeps the row's name.
        return presentableName ?: myValue
      }
    }
  }
}
