// Stand-in for the host platform's ComboBoxTableRenderer: renders a table cell's value as a label with its text, and
// edits it with a choice of the values that are applicable in the row (a line above a value where a separator is asked
// for is not drawn here).
package com.intellij.openapi.ui;

import com.intellij.openapi.ui.popup.ListSeparator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import java.awt.Component;
import java.util.EventObject;

public class ComboBoxTableRenderer<T> extends JLabel implements TableCellRenderer, TableCellEditor {
  private final T @Nullable [] myValues;
  private final EventListenerList myListeners = new EventListenerList();
  private JComboBox<T> myEditor;

  public ComboBoxTableRenderer(T @Nullable [] values) {
    myValues = values;
  }

  protected @NotNull String getTextFor(@NotNull T value) {
    return value.toString();
  }

  protected void customizeComponent(T value, JTable table, boolean isSelected) {
    setOpaque(true);
    setText(value == null ? "" : getTextFor(value));
    setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
  }

  protected boolean isApplicable(T value, int row) {
    return true;
  }

  protected @Nullable ListSeparator getSeparatorAbove(T value) {
    return null;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    customizeComponent((T)value, table, isSelected);
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    customizeComponent((T)value, table, isSelected);
    // The editor is a plain JComboBox, built anew for each edit and filled with the values
    // applicable in the row, where the platform's renderer opens a popup list of the values
    // instead.
    myEditor = new JComboBox<>();
    if (myValues != null) {
      for (T item : myValues) {
        if (isApplicable(item, row)) myEditor.addItem(item);
      }
    }
    myEditor.setSelectedItem(value);
    myEditor.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object item, int index, boolean selected, boolean cellHasFocus) {
        return super.getListCellRendererComponent(list, item == null ? "" : getTextFor((T)item), index, selected, cellHasFocus);
      }
    });
    myEditor.addActionListener(e -> stopCellEditing());
    return myEditor;
  }

  @Override
  public Object getCellEditorValue() {
    return myEditor == null ? null : myEditor.getSelectedItem();
  }

  @Override
  public boolean isCellEditable(EventObject event) {
    return true;
  }

  @Override
  public boolean shouldSelectCell(EventObject event) {
    return true;
  }

  @Override
  public boolean stopCellEditing() {
    ChangeEvent event = new ChangeEvent(this);
    for (CellEditorListener listener : myListeners.getListeners(CellEditorListener.class)) listener.editingStopped(event);
    return true;
  }

  @Override
  public void cancelCellEditing() {
    ChangeEvent event = new ChangeEvent(this);
    for (CellEditorListener listener : myListeners.getListeners(CellEditorListener.class)) listener.editingCanceled(event);
  }

  @Override
  public void addCellEditorListener(CellEditorListener listener) {
    myListeners.add(CellEditorListener.class, listener);
  }

  @Override
  public void removeCellEditorListener(CellEditorListener listener) {
    myListeners.remove(CellEditorListener.class, listener);
  }
}
