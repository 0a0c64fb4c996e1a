// Stand-in for the host platform's TableUtil: table helpers.
package com.intellij.ui;

import com.intellij.util.ui.ListTableModel;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTable;

public final class TableUtil {
  private TableUtil() {
  }

  /** Removes the selected rows from the table's ListTableModel (other models are left as they are). */
  public static void removeSelectedItems(@NotNull JTable table) {
    if (table.isEditing()) table.getCellEditor().stopCellEditing();
    if (!(table.getModel() instanceof ListTableModel<?> model)) return;
    int[] rows = table.getSelectedRows();
    for (int i = rows.length - 1; i >= 0; i--) model.removeRow(table.convertRowIndexToModel(rows[i]));
  }
}
