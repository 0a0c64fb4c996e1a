// Stand-in for the host platform's JBComboBoxTableCellEditorComponent: a table cell editor that picks one of a few options (plain Swing: a combo box).
package com.intellij.ui.components.editors;

import org.jetbrains.annotations.NotNull;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import java.awt.Component;
import java.util.function.Function;

public class JBComboBoxTableCellEditorComponent extends JComboBox<Object> {
  private Function<Object, String> myToString = String::valueOf;

  public JBComboBoxTableCellEditorComponent() {
    setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        return super.getListCellRendererComponent(list, value == null ? "" : myToString.apply(value), index, isSelected, cellHasFocus);
      }
    });
  }

  public void setOptions(Object @NotNull ... options) {
    removeAllItems();
    for (Object option : options) addItem(option);
  }

  public void setToString(@NotNull Function<Object, String> toString) {
    myToString = toString;
  }

  public void setWide(boolean wide) {
  }

  /**
   * Ignored here; the platform component uses the table cell to place its option popup over it.
   */
  public void setCell(@NotNull JTable table, int row, int column) {
  }

  public void setDefaultValue(Object value) {
    setSelectedItem(value);
  }

  public Object getEditorValue() {
    return getSelectedItem();
  }
}
