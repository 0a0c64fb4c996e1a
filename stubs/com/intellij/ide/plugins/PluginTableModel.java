// Stand-in for the host platform's PluginTableModel: a table model whose rows are the plug-ins in [view] and whose
// columns are the ColumnInfos in [columns].
package com.intellij.ide.plugins;

import com.intellij.util.ui.ColumnInfo;

import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.List;

public abstract class PluginTableModel extends AbstractTableModel {
  protected ColumnInfo[] columns;
  protected final List<IdeaPluginDescriptor> view = new ArrayList<>();

  public abstract int getNameColumn();

  public abstract boolean isSortable();

  public ColumnInfo[] getColumnInfos() {
    return columns;
  }

  public IdeaPluginDescriptor getObjectAt(int row) {
    return view.get(row);
  }

  @Override
  public int getRowCount() {
    return view.size();
  }

  @Override
  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public String getColumnName(int column) {
    return columns[column].getName();
  }

  @Override
  @SuppressWarnings("unchecked")
  public Object getValueAt(int rowIndex, int columnIndex) {
    return columns[columnIndex].valueOf(view.get(rowIndex));
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return columns[columnIndex].isCellEditable(view.get(rowIndex));
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    columns[columnIndex].setValue(view.get(rowIndex), value);
    fireTableCellUpdated(rowIndex, columnIndex);
  }
}
