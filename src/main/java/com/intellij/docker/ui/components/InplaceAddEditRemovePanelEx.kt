/*
 * A Swing panel that edits a list of items in a table, with a toolbar for add, edit, remove and,
 * optionally, move up and move down. Columns are built once from the ColumnBuilder callback, and a
 * ListTableModel backs both the table and `data`. Add asks itemProducer for a new item, appends
 * it, selects it and starts editing column 0. Double-click and the edit action both start editing
 * the selected row. Remove asks removeItem about each selected row, from the highest index down,
 * and then reselects a nearby row.
 */
package com.intellij.docker.ui.components

import com.intellij.docker.ui.utils.ColumnBuilder
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.DoubleClickListener
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.TableView
import com.intellij.util.containers.nullize
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.StatusText

import java.awt.BorderLayout
import java.awt.event.MouseEvent

import javax.swing.JPanel
import javax.swing.ListSelectionModel
import javax.swing.border.CompoundBorder

internal class InplaceAddEditRemovePanelEx<T>(
  private val itemProducer: () -> T?,
  columns: (ColumnBuilder<T>) -> Unit,
  title: @NlsContexts.Label String? = null,
  enableUpDownActions: Boolean = true,
  customizeDecorator: (ToolbarDecorator) -> Unit = {},
  private val removeItem: (T) -> Boolean = { true },
) : JPanel(BorderLayout()), ComponentWithEmptyText {

  private val myColumns: Array<ColumnInfo<T, *>>
  private val myTableModel: ListTableModel<T>

  private val myTable: TableView<T>

  val data: List<T>
    get() = myTableModel.items

  fun refreshData(data: List<T>) {
    myTableModel.items = data
  }

  override fun getEmptyText(): StatusText = myTable.emptyText


  init {
    myColumns = ColumnBuilder<T>().apply(columns).build()
    myTableModel = ListTableModel(*myColumns)
    myTable = TableView(myTableModel)
    // With one column or none, the header row is hidden, since there is nothing to tell apart.
    if (myColumns.size <= 1) {
      myTable.setShowColumns(false)
    }
    myTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION)

    object : DoubleClickListener() {
      override fun onDoubleClick(event: MouseEvent): Boolean {
        doEdit()
        return true
      }
    }.installOn(myTable)

    val decorator = ToolbarDecorator.createDecorator(myTable).apply {
      setAddAction { doAdd() }
      setEditAction { doEdit() }
      setRemoveAction { doRemove() }
      if (enableUpDownActions) {
        setMoveUpAction { doUp() }
        setMoveDownAction { doDown() }
      }
    }.apply(customizeDecorator)
    add(decorator.createPanel(), BorderLayout.CENTER)
    if (title != null) {
      val outerBorder = IdeBorderFactory.createTitledBorder(title, false, JBInsets.emptyInsets()).setShowLine(false)
      // The title border goes outside the panel's existing border rather than replacing it.
      border = CompoundBorder(outerBorder, border)
    }
  }

  private fun doUp(): Int = TableUtil.moveSelectedItemsUp(myTable)

  private fun doDown(): Int = TableUtil.moveSelectedItemsDown(myTable)

  private fun doAdd() {
    // A null item from the producer cancels the add and changes nothing.
    val o = itemProducer() ?: return
    myTableModel.addRow(o)
    // The new row is always last; for example, with 3 rows it lands at index 3, which is then
    // selected and edited.
    val index = myTableModel.getRowCount() - 1
    myTable.setRowSelectionInterval(index, index)
    val selected = myTable.getSelectedRow()
    if (selected != -1) {
      myTable.editCellAt(selected, 0)
    }
  }

  internal fun doEdit() {
    // This is skipped while an editor is open, so a double-click inside an active cell does not
    // restart editing.
    if (!myTable.isEditing()) {
      val selected = myTable.getSelectedRow()
      if (selected != -1) {
        myTable.editCellAt(selected, 0)
      }
    }
  }

  private fun doRemove() {
    if (myTable.isEditing()) {
      // A pending edit is finished first, so the editor is not left on a row that is about to
      // disappear.
      myTable.getCellEditor().stopCellEditing()
    }
    val selectedRows = myTable.getSelectedRows()
    // An empty selection becomes null through nullize, and the method returns.
    val list = selectedRows?.toList().nullize() ?: return
    val selected = list.sorted()
    // highest index first, so removing a row does not shift the ones still to be removed
    val destination: Collection<Int> = selected.indices.reversed().map { selected[it] }
    for (idx in destination) {
      // If removeItem returns false, the row stays in the model.
      if (removeItem(data[idx])) {
        myTableModel.removeRow(idx)
      }
    }
    myTableModel.fireTableDataChanged()
    // The lowest removed index is selected again, clamped to the new last row. For example, with 5
    // rows, removing 3 and 4 leaves 3 rows, so index 3 is clamped to 2. If every row is removed,
    // the value becomes -1 and nothing is selected.
    var selection = selected.get(0)
    if (selection >= myTableModel.getRowCount()) {
      selection = myTableModel.getRowCount() - 1
    }
    if (selection >= 0) {
      myTable.setRowSelectionInterval(selection, selection)
    }
  }
}
