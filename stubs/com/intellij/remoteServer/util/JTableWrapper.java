// Stand-in for the remote-servers API's JTableWrapper: fills a Swing table with rows through its columns.
package com.intellij.remoteServer.util;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves its own copy of the rows to the table through its own model, each cell read by its
 * column; setInputRows replaces all rows and refreshes the table.
 */
public class JTableWrapper<T> {
  private final JTable myTable;
  private final Column<T>[] myColumns;
  private final List<T> myRows = new ArrayList<>();
  private final AbstractTableModel myModel = new AbstractTableModel() {
    @Override
    public int getRowCount() {
      return myRows.size();
    }

    @Override
    public int getColumnCount() {
      return myColumns.length;
    }

    @Override
    public String getColumnName(int column) {
      return myColumns[column].getName();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      return myColumns[columnIndex].getColumnValue(myRows.get(rowIndex));
    }
  };

  public JTableWrapper(@NotNull JTable table, Column<T> @NotNull [] columns) {
    myTable = table;
    myColumns = columns;
    table.setModel(myModel);
  }

  public void setInputRows(@NotNull List<? extends T> rows) {
    myRows.clear();
    myRows.addAll(rows);
    myModel.fireTableDataChanged();
  }

  public @NotNull List<T> getRows() {
    return new ArrayList<>(myRows);
  }

  public @NotNull JTable getTable() {
    return myTable;
  }
}
