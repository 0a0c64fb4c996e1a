// Stand-in for the host platform's TableUtil: table helpers.
package com.intellij.ui;

import com.intellij.util.ui.ListTableModel;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTable;

public final class TableUtil {
  private TableUtil() {
  }

  /** Starts editing the cell and gives its editor the focus. */
  public static void editCellAt(@NotNull JTable table, int row, int column) {
    if (table.editCellAt(row, column) && table.getEditorComponent() != null) table.getEditorComponent().requestFocusInWindow();
  }

  /** Removes the selected rows from the table's ListTableModel (other models are left as they are). */
  public static void removeSelectedItems(@NotNull JTable table) {
    if (table.isEditing()) table.getCellEditor().stopCellEditing();
    if (!(table.getModel() instanceof ListTableModel<?> model)) return;
    int[] rows = table.getSelectedRows();
    for (int i = rows.length - 1; i >= 0; i--) model.removeRow(table.convertRowIndexToModel(rows[i]));
  }
}
