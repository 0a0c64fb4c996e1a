// Stand-in for the host platform's ComboBoxCellEditor: edits a table cell by choosing one of a fixed list of texts.
package com.intellij.util.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import java.awt.Component;
import java.util.List;

public abstract class ComboBoxCellEditor extends DefaultCellEditor {
  public ComboBoxCellEditor() {
    super(new JComboBox<String>());
  }

  protected abstract List<String> getComboBoxItems();

  @Override
  @SuppressWarnings("unchecked")
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    JComboBox<String> comboBox = (JComboBox<String>)getComponent();
    comboBox.removeAllItems();
    getComboBoxItems().forEach(comboBox::addItem);
    comboBox.setSelectedItem(value);
    return comboBox;
  }
}
