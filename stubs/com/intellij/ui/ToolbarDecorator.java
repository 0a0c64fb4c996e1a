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
  private java.awt.Dimension myPreferredSize;
  private javax.swing.border.Border myPanelBorder;
  private com.intellij.openapi.actionSystem.ActionToolbarPosition myToolbarPosition = com.intellij.openapi.actionSystem.ActionToolbarPosition.TOP;

  private final javax.swing.JTree myTree;

  private ToolbarDecorator(@NotNull JTable table) {
    myTable = table;
    myTree = null;
  }

  private ToolbarDecorator(@NotNull javax.swing.JTree tree) {
    myTable = null;
    myTree = tree;
  }

  public static @NotNull ToolbarDecorator createDecorator(@NotNull javax.swing.JTree tree) {
    return new ToolbarDecorator(tree);
  }

  public static @NotNull ToolbarDecorator createDecorator(@NotNull JTable table) {
    return new ToolbarDecorator(table);
  }

  /** The add button makes its new row with [producer]. */
  public static @NotNull <T> ToolbarDecorator createDecorator(@NotNull com.intellij.ui.table.TableView<T> table, @NotNull com.intellij.util.ui.ElementProducer<T> producer) {
    return new ToolbarDecorator(table).setAddAction(button -> {
      if (producer.canCreateElement()) table.getListTableModel().addRow(producer.createElement());
    });
  }

  public @NotNull ToolbarDecorator setAddAction(@Nullable AnActionButtonRunnable action) {
    myRunnables.put(CommonActionsPanel.Buttons.ADD, action);
    return this;
  }

  public @NotNull ToolbarDecorator setEditAction(@Nullable AnActionButtonRunnable action) {
    myRunnables.put(CommonActionsPanel.Buttons.EDIT, action);
    return this;
  }

  private AnActionButtonUpdater myEditActionUpdater;

  /** The edit button does its action only while the updater says it is enabled. */
  public @NotNull ToolbarDecorator setEditActionUpdater(@Nullable AnActionButtonUpdater updater) {
    myEditActionUpdater = updater;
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
  public @NotNull ToolbarDecorator setPreferredSize(@Nullable java.awt.Dimension size) {
    myPreferredSize = size;
    return this;
  }

  public @NotNull ToolbarDecorator setPanelBorder(@Nullable javax.swing.border.Border border) {
    myPanelBorder = border;
    return this;
  }

  public @NotNull ToolbarDecorator setToolbarPosition(@NotNull com.intellij.openapi.actionSystem.ActionToolbarPosition position) {
    myToolbarPosition = position;
    return this;
  }

  /**
   * This does nothing here, since no up or down buttons are ever made; the platform removes its
   * move up and move down buttons.
   */
  public @NotNull ToolbarDecorator disableUpDownActions() {
    return this;
  }

  /** How many rows the table shows before it scrolls. */
  public @NotNull ToolbarDecorator setVisibleRowCount(int rowCount) {
    if (myTable != null) myTable.setPreferredScrollableViewportSize(new java.awt.Dimension(myTable.getPreferredScrollableViewportSize().width, rowCount * myTable.getRowHeight()));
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
    if (add != null && !myDisabled.contains(CommonActionsPanel.Buttons.ADD)) buttons.put(CommonActionsPanel.Buttons.ADD, AnActionButton.fromRunnable("Add", myAddIcon, add));
    AnActionButtonRunnable remove = myRunnables.get(CommonActionsPanel.Buttons.REMOVE);
    if (myDisabled.contains(CommonActionsPanel.Buttons.REMOVE)) remove = null;
    else if (remove == null && myTable != null && myTable.getModel() instanceof com.intellij.util.ui.ListTableModel<?> model) {
      remove = button -> {
        int[] rows = myTable.getSelectedRows();
        for (int i = rows.length - 1; i >= 0; i--) model.removeRow(myTable.convertRowIndexToModel(rows[i]));
      };
    }
    if (remove != null) buttons.put(CommonActionsPanel.Buttons.REMOVE, AnActionButton.fromRunnable("Remove", null, remove));
    AnActionButtonRunnable edit = myRunnables.get(CommonActionsPanel.Buttons.EDIT);
    AnActionButtonUpdater editUpdater = myEditActionUpdater;
    if (edit != null && editUpdater != null) {
      AnActionButtonRunnable unconditionalEdit = edit;
      // The platform greys the button out through the updater; this stub leaves it enabled and
      // asks the updater only at click time, with an event built on an empty data context.
      edit = button -> {
        com.intellij.openapi.actionSystem.AnActionEvent event = com.intellij.openapi.actionSystem.AnActionEvent.createFromDataContext(
          "ToolbarDecorator", null, com.intellij.openapi.actionSystem.DataContext.EMPTY_CONTEXT);
        if (editUpdater.isEnabled(event)) unconditionalEdit.run(button);
      };
    }
    if (edit != null) buttons.put(CommonActionsPanel.Buttons.EDIT, AnActionButton.fromRunnable("Edit", null, edit));
    myActionsPanel = new CommonActionsPanel(buttons, myExtraActions);
    BorderLayoutPanel panel = new BorderLayoutPanel().addToCenter(new JScrollPane(myTable != null ? myTable : myTree));
    // Only LEFT is honoured; any other position, BOTTOM and RIGHT included, puts the toolbar on
    // top, while the platform places it on the named side.
    if (myToolbarPosition == com.intellij.openapi.actionSystem.ActionToolbarPosition.LEFT) panel.addToLeft(myActionsPanel);
    else panel.addToTop(myActionsPanel);
    if (myPreferredSize != null) panel.setPreferredSize(myPreferredSize);
    if (myPanelBorder != null) panel.setBorder(myPanelBorder);
    return panel;
  }

  /** The toolbar; exists once createPanel ran. */
  public @NotNull CommonActionsPanel getActionsPanel() {
    return myActionsPanel;
  }

  private final java.util.Set<CommonActionsPanel.Buttons> myDisabled = java.util.EnumSet.noneOf(CommonActionsPanel.Buttons.class);

  public @NotNull ToolbarDecorator disableAddAction() {
    myDisabled.add(CommonActionsPanel.Buttons.ADD);
    return this;
  }

  public @NotNull ToolbarDecorator disableRemoveAction() {
    myDisabled.add(CommonActionsPanel.Buttons.REMOVE);
    return this;
  }

  /**
   * This is only recorded; createPanel makes no up or down button, so it changes nothing, and
   * disableDownAction below is the same.
   */
  public @NotNull ToolbarDecorator disableUpAction() {
    myDisabled.add(CommonActionsPanel.Buttons.UP);
    return this;
  }

  public @NotNull ToolbarDecorator disableDownAction() {
    myDisabled.add(CommonActionsPanel.Buttons.DOWN);
    return this;
  }
}
