// Stand-in for the host platform's ValidatingTableEditor: an editable table of items with add and remove buttons and a line showing the first invalid item's message.
package com.intellij.util.ui;

import com.intellij.ui.table.JBTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

public abstract class ValidatingTableEditor<Item> {
  private final JBTable myTable = new JBTable();
  private final JLabel myMessageLabel = new JLabel();
  private final JPanel myContentPane = new JPanel(new BorderLayout());
  private final StatusText myEmptyText = new StatusText();
  private ListTableModel<Item> myModel;

  protected ValidatingTableEditor() {
    JButton add = new JButton("Add");
    add.addActionListener(e -> {
      myModel.addRow(createItem());
      updateMessage();
    });
    JButton remove = new JButton("Remove");
    remove.addActionListener(e -> {
      int row = myTable.getSelectedRow();
      if (row >= 0) myModel.removeRow(row);
      updateMessage();
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttons.add(add);
    buttons.add(remove);
    myContentPane.add(buttons, BorderLayout.NORTH);
    myContentPane.add(new JScrollPane(myTable), BorderLayout.CENTER);
    myContentPane.add(myMessageLabel, BorderLayout.SOUTH);
  }

  protected abstract Item cloneOf(Item item);

  protected abstract Item createItem();

  protected abstract @Nullable String validate(Item item);

  /** Shows copies of the items (made by cloneOf) in columns of the given kinds. */
  public void setModel(ColumnInfo<Item, ?> @NotNull [] valueColumns, @NotNull List<Item> items) {
    myModel = new ListTableModel<>(valueColumns);
    List<Item> copies = new ArrayList<>();
    for (Item item : items) copies.add(cloneOf(item));
    myModel.setItems(copies);
    myModel.addTableModelListener(e -> updateMessage());
    myTable.setModel(myModel);
    updateMessage();
  }

  public @NotNull List<Item> getItems() {
    return myModel.getItems();
  }

  /**
   * The status text returned here is a separate object that this stub never draws, while the
   * platform's editor hands out the table's own empty text.
   */
  public @NotNull StatusText getEmptyText() {
    return myEmptyText;
  }

  public void setShowGrid(boolean v) {
    myTable.setShowGrid(v);
  }

  public @NotNull JComponent getContentPane() {
    return myContentPane;
  }

  private void updateMessage() {
    String message = null;
    for (Item item : myModel.getItems()) {
      message = validate(item);
      if (message != null) break;
    }
    myMessageLabel.setText(message == null ? "" : message);
  }
}
