// Stand-in for the host platform's ToolbarDecorator: puts a toolbar (add, remove, edit and extra actions) over a table.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.util.ui.components.BorderLayoutPanel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class ToolbarDecorator {
  private final JTable myTable;
  private final Map<CommonActionsPanel.Buttons, AnActionButtonRunnable> myRunnables = new EnumMap<>(CommonActionsPanel.Buttons.class);
  private final List<AnAction> myExtraActions = new ArrayList<>();
  private Icon myAddIcon;
  private CommonActionsPanel myActionsPanel;

  private ToolbarDecorator(@NotNull JTable table) {
    myTable = table;
  }

  public static @NotNull ToolbarDecorator createDecorator(@NotNull JTable table) {
    return new ToolbarDecorator(table);
  }

  public @NotNull ToolbarDecorator setAddAction(@Nullable AnActionButtonRunnable action) {
    myRunnables.put(CommonActionsPanel.Buttons.ADD, action);
    return this;
  }

  public @NotNull ToolbarDecorator setEditAction(@Nullable AnActionButtonRunnable action) {
    myRunnables.put(CommonActionsPanel.Buttons.EDIT, action);
    return this;
  }

  public @NotNull ToolbarDecorator setRemoveAction(@Nullable AnActionButtonRunnable action) {
    myRunnables.put(CommonActionsPanel.Buttons.REMOVE, action);
    return this;
  }

  public @NotNull ToolbarDecorator setAddIcon(@Nullable Icon addIcon) {
    myAddIcon = addIcon;
    return this;
  }

  /** The table's rows keep their order: no move up/down buttons (none are offered here anyway). */
  public @NotNull ToolbarDecorator disableUpDownActions() {
    return this;
  }

  /** How many rows the table shows before it scrolls. */
  public @NotNull ToolbarDecorator setVisibleRowCount(int rowCount) {
    myTable.setPreferredScrollableViewportSize(new java.awt.Dimension(myTable.getPreferredScrollableViewportSize().width, rowCount * myTable.getRowHeight()));
    return this;
  }

  public @NotNull ToolbarDecorator addExtraAction(@NotNull AnAction action) {
    myExtraActions.add(action);
    return this;
  }

  /**
   * The table in a scroll pane under the toolbar. Without an own remove action, remove deletes the selected rows of a
   * ListTableModel.
   */
  public @NotNull JPanel createPanel() {
    Map<CommonActionsPanel.Buttons, AnActionButton> buttons = new EnumMap<>(CommonActionsPanel.Buttons.class);
    AnActionButtonRunnable add = myRunnables.get(CommonActionsPanel.Buttons.ADD);
    if (add != null) buttons.put(CommonActionsPanel.Buttons.ADD, AnActionButton.fromRunnable("Add", myAddIcon, add));
    AnActionButtonRunnable remove = myRunnables.get(CommonActionsPanel.Buttons.REMOVE);
    if (remove == null && myTable.getModel() instanceof com.intellij.util.ui.ListTableModel<?> model) {
      remove = button -> {
        int[] rows = myTable.getSelectedRows();
        for (int i = rows.length - 1; i >= 0; i--) model.removeRow(myTable.convertRowIndexToModel(rows[i]));
      };
    }
    if (remove != null) buttons.put(CommonActionsPanel.Buttons.REMOVE, AnActionButton.fromRunnable("Remove", null, remove));
    AnActionButtonRunnable edit = myRunnables.get(CommonActionsPanel.Buttons.EDIT);
    if (edit != null) buttons.put(CommonActionsPanel.Buttons.EDIT, AnActionButton.fromRunnable("Edit", null, edit));
    myActionsPanel = new CommonActionsPanel(buttons, myExtraActions);
    return new BorderLayoutPanel().addToTop(myActionsPanel).addToCenter(new JScrollPane(myTable));
  }

  /** The toolbar; exists once createPanel ran. */
  public @NotNull CommonActionsPanel getActionsPanel() {
    return myActionsPanel;
  }
}
