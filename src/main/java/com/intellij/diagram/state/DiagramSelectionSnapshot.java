/*
 * Records which diagram nodes and edges are selected in the graph and reselects the matching ones
 * later. Factory.makeSnapshot walks the graph's current selection through GraphSelectionService,
 * maps each graph element back to its diagram object and stores that object's identity in a hash
 * set. restoreAsync runs on the event dispatch thread, clears the selection, then selects each
 * element of the current data model whose identity is in those sets. Matching uses equality of
 * identities, not object references.
 */
package com.intellij.diagram.state;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNoteEdge;
import com.intellij.diagram.DiagramNoteNode;
import com.intellij.openapi.graph.services.GraphSelectionService;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.openapi.graph.view.Graph2D;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;

@Immutable
public final class DiagramSelectionSnapshot implements DiagramSnapshot {
  @NotNull
  private final Set<DiagramNodeIdentity<Object>> mySelectedNodes;
  @NotNull
  private final Set<DiagramEdgeIdentity<Object>> mySelectedEdges;

  /**
   * The sets are kept as given, without copying; the factory creates fresh sets for each capture
   * and keeps no reference to them.
   */
  private DiagramSelectionSnapshot(@NotNull Set<DiagramNodeIdentity<Object>> selectedNodes,
                                   @NotNull Set<DiagramEdgeIdentity<Object>> selectedEdges) {
    mySelectedNodes = selectedNodes;
    mySelectedEdges = selectedEdges;
  }

  @NotNull
  @Override
  public CompletableFuture<Void> restoreAsync(@NotNull DiagramBuilder builder) {
    return Futures.runInEdtAsync(() -> {
      final Graph2D graph = builder.getGraph();
      // Clearing first makes the result equal the recorded selection instead of adding to whatever
      // is selected now.
      graph.unselectAll();

      for (DiagramNode<?> node : builder.getDataModel().getNodes()) {
        if (mySelectedNodes.contains(DiagramNodeIdentity.of(node))) {
          graph.setSelected(builder.getNode(node), true);
        }
      }
      // Notes and note edges come from their own collections of the data model, so each gets its
      // own loop; recorded identities with no current element are skipped without error.
      for (DiagramNoteNode node : builder.getDataModel().getNotes().values()) {
        if (mySelectedNodes.contains(DiagramNodeIdentity.of(node))) {
          graph.setSelected(builder.getNode(node), true);
        }
      }
      for (DiagramEdge<?> edge : builder.getDataModel().getEdges()) {
        if (mySelectedEdges.contains(DiagramEdgeIdentity.of(edge))) {
          graph.setSelected(builder.getEdge(edge), true);
        }
      }
      for (DiagramNoteEdge edge : builder.getDataModel().getNoteEdges()) {
        if (mySelectedEdges.contains(DiagramEdgeIdentity.of(edge))) {
          graph.setSelected(builder.getEdge(edge), true);
        }
      }
    });
  }

  /**
   * Answers whether an element with the same identity was selected at capture time.
   */
  public boolean containsRecordFor(@NotNull DiagramNode<?> node){
    return mySelectedNodes.contains(DiagramNodeIdentity.of(node));
  }
  public boolean containsRecordFor(@NotNull DiagramEdge<?> edge){
    return mySelectedEdges.contains(DiagramEdgeIdentity.of(edge));
  }

  public static final class Factory implements DiagramSnapshotFactory<DiagramSelectionSnapshot> {
    @NotNull
    private static final Factory INSTANCE = new Factory();

    @NotNull
    public static Factory getInstance() {
      return INSTANCE;
    }

    @NotNull
    @Override
    public DiagramSelectionSnapshot makeSnapshot(@NotNull DiagramBuilder builder) {
      Set<DiagramNodeIdentity<Object>> selectedNodes = new HashSet<>();
      Set<DiagramEdgeIdentity<Object>> selectedEdges = new HashSet<>();
      GraphSelectionService.getInstance().forEachSelectedNode(builder.getGraph(), (graphNode) -> {
        DiagramNode<?> node = builder.getNodeObject(graphNode);
        // Graph nodes without a diagram object are left out, so restore never reselects them;
        // edges follow the same rule below.
        if (node != null) {
          selectedNodes.add(DiagramNodeIdentity.of(node));
        }
      });
      GraphSelectionService.getInstance().forEachSelectedEdge(builder.getGraph(), (graphEdge) -> {
        DiagramEdge<?> edge = builder.getEdgeObject(graphEdge);
        if (edge != null) {
          selectedEdges.add(DiagramEdgeIdentity.of(edge));
        }
      });
      return new DiagramSelectionSnapshot(selectedNodes, selectedEdges);
    }
  }
}
