// Stand-in for the host platform's TableView: a JTable over a ListTableModel, rendering and editing each cell as its ColumnInfo says.
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.StatusText;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TableView<Item> extends JTable {
  /**
   * Never painted: this class extends JTable and draws nothing over an empty table, while the
   * platform's TableView shows this text there.
   */
  private final StatusText myEmptyText = new StatusText();

  public TableView() {
    this(new ListTableModel<>());
  }

  public TableView(@NotNull ListTableModel<Item> model) {
    super(model);
    updateColumnSizes(model);
  }

  /** Takes the model and the widths of its columns. */
  public void setModelAndUpdateColumns(@NotNull ListTableModel<Item> model) {
    setModel(model);
    updateColumnSizes(model);
  }

  private void updateColumnSizes(@NotNull ListTableModel<Item> model) {
    ColumnInfo<Item, ?>[] columns = model.getColumnInfos();
    for (int i = 0; i < columns.length; i++) {
      int width = columns[i].getWidth(this);
      if (width > 0) {
        getColumnModel().getColumn(i).setPreferredWidth(width);
        getColumnModel().getColumn(i).setMaxWidth(width);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public @NotNull ListTableModel<Item> getListTableModel() {
    return (ListTableModel<Item>)getModel();
  }

  public @NotNull StatusText getEmptyText() {
    return myEmptyText;
  }

  public Item getRow(int row) {
    return getListTableModel().getItem(convertRowIndexToModel(row));
  }

  public @NotNull List<Item> getItems() {
    return getListTableModel().getItems();
  }

  /** The item of the first selected row, or null without a selection. */
  public @org.jetbrains.annotations.Nullable Item getSelectedObject() {
    int row = getSelectedRow();
    return row < 0 ? null : getRow(row);
  }

  public @NotNull List<Item> getSelectedObjects() {
    List<Item> result = new ArrayList<>();
    for (int row : getSelectedRows()) result.add(getRow(row));
    return result;
  }

  public void setSelection(@NotNull Collection<? extends Item> selection) {
    clearSelection();
    List<Item> items = getItems();
    for (int i = 0; i < items.size(); i++) {
      if (selection.contains(items.get(i))) {
        int row = convertRowIndexToView(i);
        addRowSelectionInterval(row, row);
      }
    }
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    TableCellRenderer renderer = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)].getRenderer(getRow(row));
    return renderer != null ? renderer : super.getCellRenderer(row, column);
  }

  @Override
  public TableCellEditor getCellEditor(int row, int column) {
    TableCellEditor editor = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)].getEditor(getRow(row));
    return editor != null ? editor : super.getCellEditor(row, column);
  }
}
