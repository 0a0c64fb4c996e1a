// Stand-in for the host platform's ColoredTableCellRenderer: a table cell drawn as coloured text fragments with an icon.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import java.awt.Component;

public abstract class ColoredTableCellRenderer extends SimpleColoredComponent implements TableCellRenderer {
  private final TableCellState myCellState = new TableCellState();

  @Override
  public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    clear();
    setIcon(null);
    acquireState(table, isSelected, hasFocus, row, column);
    customizeCellRenderer(table, value, isSelected, hasFocus, row, column);
    return this;
  }

  /** Takes the table's selection colours for a selected cell, its plain colours otherwise. */
  protected void acquireState(@NotNull JTable table, boolean isSelected, boolean hasFocus, int row, int column) {
    myCellState.collectState(table, isSelected, hasFocus, row, column);
    setOpaque(isSelected);
    setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
  }

  protected final @NotNull TableCellState getCellState() {
    return myCellState;
  }

  protected abstract void customizeCellRenderer(@NotNull JTable table, @Nullable Object value, boolean selected, boolean hasFocus, int row,
                                                int column);
}
