// Stand-in for the host platform's ListTableModel: a table model over a list of items, one ColumnInfo per column.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real class, this stub keeps no sort state, so rows always stay in the order they were
 * set or added.
 */
public class ListTableModel<Item> extends AbstractTableModel {
  private final ColumnInfo<Item, ?>[] myColumns;
  private List<Item> myItems = new ArrayList<>();

  @SafeVarargs
  public ListTableModel(ColumnInfo<Item, ?> @NotNull ... columns) {
    myColumns = columns;
  }

  public ColumnInfo<Item, ?>[] getColumnInfos() {
    return myColumns;
  }

  public @NotNull List<Item> getItems() {
    return new ArrayList<>(myItems);
  }

  public void setItems(@NotNull List<Item> items) {
    myItems = new ArrayList<>(items);
    fireTableDataChanged();
  }

  public Item getItem(int rowIndex) {
    return myItems.get(rowIndex);
  }

  public void addRow(Item item) {
    myItems.add(item);
    fireTableRowsInserted(myItems.size() - 1, myItems.size() - 1);
  }

  public void removeRow(int index) {
    myItems.remove(index);
    fireTableRowsDeleted(index, index);
  }

  @Override
  public int getRowCount() {
    return myItems.size();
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
  public Class<?> getColumnClass(int columnIndex) {
    return myColumns[columnIndex].getColumnClass();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    return myColumns[columnIndex].valueOf(myItems.get(rowIndex));
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return myColumns[columnIndex].isCellEditable(myItems.get(rowIndex));
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    ((ColumnInfo<Item, Object>)myColumns[columnIndex]).setValue(myItems.get(rowIndex), aValue);
    fireTableCellUpdated(rowIndex, columnIndex);
  }

  /** Sets the value; listeners hear of it only when notifyListeners is set. */
  @SuppressWarnings("unchecked")
  public void setValueAt(Object aValue, int rowIndex, int columnIndex, boolean notifyListeners) {
    ((ColumnInfo<Item, Object>)myColumns[columnIndex]).setValue(myItems.get(rowIndex), aValue);
    if (notifyListeners) fireTableCellUpdated(rowIndex, columnIndex);
  }
}
