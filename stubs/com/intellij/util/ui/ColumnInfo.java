// Stand-in for the host platform's ColumnInfo: one column of a ListTableModel: its name, the value of an item, editing and rendering.
package com.intellij.util.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class ColumnInfo<Item, Aspect> {
  public static final ColumnInfo[] EMPTY_ARRAY = new ColumnInfo[0];

  private final String myName;

  public ColumnInfo(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public abstract @Nullable Aspect valueOf(Item item);

  public Class<?> getColumnClass() {
    return String.class;
  }

  public boolean isCellEditable(Item item) {
    return false;
  }

  public void setValue(Item item, Aspect value) {
  }

  public @Nullable TableCellRenderer getRenderer(Item item) {
    return null;
  }

  public @Nullable TableCellEditor getEditor(Item item) {
    return null;
  }

  /** Orders items when the table is sorted by this column; null leaves the column unsortable. */
  public @Nullable java.util.Comparator<Item> getComparator() {
    return null;
  }

  public @Nullable String getTooltipText() {
    return null;
  }

  /** The column's width, or -1 to let the table choose. */
  public int getWidth(JTable table) {
    return -1;
  }
}
