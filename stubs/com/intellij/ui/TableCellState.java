// Stand-in for the host platform's TableCellState: the colours of a table cell, taken from the table and handed on to a renderer.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JTable;
import java.awt.Color;

public class TableCellState {
  private Color myForeground;
  private Color myBackground;

  public void collectState(@NotNull JTable table, boolean isSelected, boolean hasFocus, int row, int column) {
    myForeground = isSelected ? table.getSelectionForeground() : table.getForeground();
    myBackground = isSelected ? table.getSelectionBackground() : table.getBackground();
  }

  public void updateRenderer(@NotNull JComponent renderer) {
    renderer.setForeground(myForeground);
    renderer.setBackground(myBackground);
  }
}
