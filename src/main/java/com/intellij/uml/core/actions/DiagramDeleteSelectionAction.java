/*
 * Deletes the nodes and edges selected in a diagram through its data model. The action is shown
 * and enabled only when the graph has a selection, no node is being edited and the provider's
 * extras report delete support. perform checks that last flag again before calling
 * removeSelection. removeSelection reads the current selection and passes it to remove, which
 * drops edges, then nodes through removeNode. It then requests an asynchronous model refresh that
 * keeps the layout, and afterwards resizes any popup on the EDT.
 */
package com.intellij.uml.core.actions;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeEditingManager;
import com.intellij.diagram.DiagramNoteNode;
import com.intellij.diagram.util.DiagramSelectionService;
import com.intellij.diagram.util.DiagramUpdateService;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.graph.services.GraphCanvasLocationService;
import com.intellij.openapi.graph.services.GraphSelectionService;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.uml.utils.DiagramBundle;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiagramDeleteSelectionAction extends DiagramAction {
  @Override
  public void update(@NotNull AnActionEvent e) {
    DiagramBuilder builder = getBuilder(e);
    // With no builder, or when any condition fails, the action is hidden as well as disabled.
    e.getPresentation().setEnabledAndVisible(builder != null && isEnabled(e, builder));
  }

  @Override
  public boolean isEnabled(@NotNull AnActionEvent e, @NotNull DiagramBuilder builder) {
    // All three conditions must hold, so an active node edit disables deletion even when something
    // is selected.
    return GraphSelectionService.getInstance().anyNodeOrEdgeSelected(builder.getGraph()) && !DiagramNodeEditingManager.getInstance().isEditing()
           && builder.getProvider().getExtras().isDeleteActionImplemented();
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update and isEnabled run on the event dispatch thread, where the selection and editing state
    // are read.
    return ActionUpdateThread.EDT;
  }

  @Override
  public void perform(@NotNull AnActionEvent e) {
    final DiagramBuilder builder = getBuilder(e);
    if (builder == null) return;
    // This repeats the extras check from isEnabled, so a provider without delete support makes
    // perform do nothing.
    if (builder.getProvider().getExtras().isDeleteActionImplemented()) {
      removeSelection(builder);
    }
  }

  public static void removeSelection(final @Nullable DiagramBuilder builder) {
    // A null builder is accepted and ignored, so callers can pass a builder lookup result
    // directly.
    if (builder == null) return;
    final List<DiagramNode<?>> selectedNodes = DiagramSelectionService.getInstance().getSelectedNodes(builder);
    final List<DiagramEdge<?>> selectedEdges = DiagramSelectionService.getInstance().getSelectedEdges(builder);
    remove(builder, selectedNodes, selectedEdges);
  }

  public static void remove(final @NotNull DiagramBuilder builder,
                            final @NotNull List<DiagramNode<?>> nodesToRemove,
                            final @NotNull List<DiagramEdge<?>> edgesToRemove) {
    DiagramDataModel<?> dataModel = builder.getDataModel();

    // Every selected edge is removed from the model before any node is removed.
    for (final DiagramEdge umlEdge : edgesToRemove) {
      dataModel.removeEdge(umlEdge);
    }

    for (final DiagramNode<?> umlNode : nodesToRemove) {
      removeNode(dataModel, umlNode);
    }

    // When both lists are empty, no refresh is requested and the diagram is left as it was.
    if (!nodesToRemove.isEmpty() || !edgesToRemove.isEmpty()) {
      // refresh the model and then resize the popup (if any) to fit the graph
      DiagramUpdateService.getInstance().requestDataModelRefreshPreservingLayout(builder).runAsync().thenRunAsync(() -> {
        // This runs on the EDT after the refresh completes; when getPopup returns null, only the
        // refresh happens.
        JBPopup popup = builder.getPopup();
        if (popup != null) {
          GraphCanvasLocationService.getInstance().setBestPopupSizeForGraph(popup, builder.getGraphBuilder());
        }
      }, Futures.inEdt());
    }
  }

  /**
   * A note node goes through removeNote. Any other node goes through removeNode, and if getNotes
   * maps a note to that node, the note is removed as well so it does not stay without its node.
   */
  public static void removeNode(final @NotNull DiagramDataModel<?> dataModel, final @NotNull DiagramNode umlNode) {
    if (umlNode instanceof DiagramNoteNode) {
      dataModel.removeNote((DiagramNoteNode)umlNode);
    }
    else {
      dataModel.removeNode(umlNode);

      Map<DiagramNode<?>, DiagramNoteNode> notes = dataModel.getNotes();
      if (notes.containsKey(umlNode)) dataModel.removeNote(notes.get(umlNode));
    }
  }

  @Override
  public @Nls @NotNull String getActionName() {
    return DiagramBundle.message("action.Diagram.DeleteSelection.text");
  }
}
