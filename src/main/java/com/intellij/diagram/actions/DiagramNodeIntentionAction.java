package com.intellij.diagram.actions;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.util.DiagramSelectionService;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An action on one diagram node, offered for the selected node (as an intention) and in the diagram's menus.
 */
public abstract class DiagramNodeIntentionAction<T> extends DiagramAction {
  public abstract boolean isAvailable(@NotNull DiagramNode<T> node, @NotNull DiagramBuilder builder);

  public abstract void invoke(@NotNull DiagramNode<T> node, @NotNull DiagramBuilder builder);

  @Override
  public boolean isEnabled(@NotNull AnActionEvent e, @NotNull DiagramBuilder builder) {
    DiagramNode<T> node = getSelectedNode(builder);
    return node != null && isAvailable(node, builder);
  }

  @Override
  public void perform(@NotNull AnActionEvent e) {
    DiagramBuilder builder = getBuilder(e);
    if (builder == null) return;
    DiagramNode<T> node = getSelectedNode(builder);
    if (node != null && isAvailable(node, builder)) {
      invoke(node, builder);
    }
  }

  /**
   * The node the action applies to: the only selected node, else none.
   */
  @SuppressWarnings("unchecked")
  protected DiagramNode<T> getSelectedNode(@NotNull DiagramBuilder builder) {
    List<DiagramNode<?>> nodes = DiagramSelectionService.getInstance().getSelectedNodes(builder);
    return nodes.size() == 1 ? (DiagramNode<T>)nodes.get(0) : null;
  }
}
