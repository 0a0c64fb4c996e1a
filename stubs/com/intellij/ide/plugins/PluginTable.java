// Stand-in for the host platform's PluginTable: a table of plug-ins whose cells are rendered and edited by the model's
// columns.
package com.intellij.ide.plugins;

import com.intellij.ui.table.JBTable;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class PluginTable extends JBTable {
  private final PluginTableModel myModel;

  public PluginTable(PluginTableModel model) {
    super(model);
    myModel = model;
  }

  @Override
  @SuppressWarnings("unchecked")
  public TableCellRenderer getCellRenderer(int row, int column) {
    TableCellRenderer renderer = myModel.getColumnInfos()[convertColumnIndexToModel(column)].getRenderer(myModel.getObjectAt(convertRowIndexToModel(row)));
    return renderer != null ? renderer : super.getCellRenderer(row, column);
  }

  @Override
  @SuppressWarnings("unchecked")
  public TableCellEditor getCellEditor(int row, int column) {
    TableCellEditor editor = myModel.getColumnInfos()[convertColumnIndexToModel(column)].getEditor(myModel.getObjectAt(convertRowIndexToModel(row)));
    return editor != null ? editor : super.getCellEditor(row, column);
  }

  public void setColumnWidth(int columnIndex, int width) {
    TableColumn column = getColumnModel().getColumn(columnIndex);
    column.setMinWidth(width);
    column.setMaxWidth(width);
  }
}
