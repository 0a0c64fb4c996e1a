/*
 * Moves between diagram model objects and the graph elements a DiagramBuilder keeps for them, to
 * read and change selection. It also keeps per-builder permanent highlight colors in the builder's
 * user data, keyed by node identity. The shared instance holds no state of its own; all state
 * lives in the builder and its graph. Node and edge lookups need the builder's model to contain
 * the element, so callers must have updated the builder first.
 */
package com.intellij.diagram.util;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNoteNode;
import com.intellij.diagram.state.DiagramNodeIdentity;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.EdgeCursor;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.base.NodeCursor;
import com.intellij.openapi.graph.services.GraphSelectionService;
import com.intellij.openapi.util.Key;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiagramSelectionService {

  /**
   * One map per builder, created on the first setPermanentHighlighting call; keys are identities
   * built from nodes, not the node objects themselves.
   */
  private static final @NotNull Key<Map<DiagramNodeIdentity, Color>> PERMANENT_HIGHLIGHTING_MAP_KEY =
    Key.create("com.intellij.diagram.util.DiagramSelectionService.PERMANENT_HIGHLIGHTING_MAP_KEY");


  private static final @NotNull DiagramSelectionService INSTANCE = new DiagramSelectionService();

  private DiagramSelectionService() { }

  public static @NotNull DiagramSelectionService getInstance() {
    return INSTANCE;
  }

  /**
   * requireNonNull throws a NullPointerException with this message when the builder has no graph
   * node for the model node, for example before DiagramBuilder.update() has run.
   */
  public boolean isSelected(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node) {
    Node graphNode = Objects.requireNonNull(
      builder.getNode(node),
      "Node " + node.getTooltip() + " is not in the model. Or model was not updated. Call DiagramBuilder.update()"
    );
    return builder.getGraph().isSelected(graphNode);
  }

  public void setSelected(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node, boolean select) {
    Node graphNode = Objects.requireNonNull(
      builder.getNode(node),
      "Node " + node.getTooltip() + " is not in the model. Or model was not updated. Call DiagramBuilder.update()"
    );
    builder.getGraph().setSelected(graphNode, select);
  }

  /**
   * The edge's toString is used in the message because edges have no tooltip here.
   */
  public boolean isSelected(@NotNull DiagramBuilder builder, @NotNull DiagramEdge<?> edge) {
    Edge graphEdge = Objects.requireNonNull(
      builder.getEdge(edge),
      "Edge " + edge + " is not in the model. Or model was not updated. Call DiagramBuilder.update()"
    );
    return builder.getGraph().isSelected(graphEdge);
  }

  public void setSelected(@NotNull DiagramBuilder builder, @NotNull DiagramEdge<?> edge, boolean select) {
    Edge graphEdge = Objects.requireNonNull(
      builder.getEdge(edge),
      "Edge " + edge + " is not in the model. Or model was not updated. Call DiagramBuilder.update()"
    );
    builder.getGraph().setSelected(graphEdge, select);
  }

  /**
   * Walks the graph's selected-node cursor and maps each graph node back to its model node; graph
   * nodes with no model object are skipped, so the list can be shorter than the graph selection.
   */
  public @NotNull List<DiagramNode<?>> getSelectedNodes(@NotNull DiagramBuilder builder) {
    List<DiagramNode<?>> selected = new ArrayList<>();
    for (NodeCursor cursor = builder.getGraph().selectedNodes(); cursor.ok(); cursor.next()) {
      DiagramNode<?> modelNode = builder.getNodeObject(cursor.node());
      if (modelNode != null) {
        selected.add(modelNode);
      }
    }
    return selected;
  }

  public @NotNull List<DiagramNode<?>> getSelectedNodesExceptNotes(@NotNull DiagramBuilder builder) {
    List<DiagramNode<?>> selected = new ArrayList<>();
    for (NodeCursor cursor = builder.getGraph().selectedNodes(); cursor.ok(); cursor.next()) {
      DiagramNode<?> modelNode = builder.getNodeObject(cursor.node());
      // A null model node fails instanceof, so nulls fall through to the null check below.
      if (modelNode instanceof DiagramNoteNode) continue;
      if (modelNode != null) {
        selected.add(modelNode);
      }
    }
    return selected;
  }

  /**
   * Whatever graph node GraphSelectionService reports is passed to getNodeObject, and that result
   * is returned as is.
   */
  public @Nullable DiagramNode<?> getSingleSelectedNode(@NotNull DiagramBuilder builder) {
    return builder.getNodeObject(GraphSelectionService.getInstance().getSingleSelectedNode(builder.getGraph()));
  }

  public @Nullable DiagramEdge<?> getSingleSelectedEdge(@NotNull DiagramBuilder builder) {
    return builder.getEdgeObject(GraphSelectionService.getInstance().getSingleSelectedEdge(builder.getGraph()));
  }

  /**
   * Same cursor walk as for nodes; edges with no model object are left out.
   */
  public @NotNull List<DiagramEdge<?>> getSelectedEdges(@NotNull DiagramBuilder builder) {
    List<DiagramEdge<?>> selected = new ArrayList<>();
    for (EdgeCursor cursor = builder.getGraph().selectedEdges(); cursor.ok(); cursor.next()) {
      DiagramEdge<?> edge = builder.getEdgeObject(cursor.edge());
      if (edge != null) selected.add(edge);
    }
    return selected;
  }

  public void setPermanentHighlighting(final @NotNull DiagramBuilder builder, final @NotNull DiagramNode<?> node, final @Nullable Color color) {
    // On the first call for a builder a new HashMap is stored in its user data and then filled;
    // later calls reuse that same map.
    Map<DiagramNodeIdentity, Color> highlightingMap = Optional.ofNullable(builder.getUserData(PERMANENT_HIGHLIGHTING_MAP_KEY))
      .orElseGet(() -> {
        HashMap<DiagramNodeIdentity, Color> map = new HashMap<>();
        builder.putUserData(PERMANENT_HIGHLIGHTING_MAP_KEY, map);
        return map;
      });
    // Replaces any earlier color for the same identity; a null color is stored as a null value and
    // not removed.
    highlightingMap.put(DiagramNodeIdentity.of(node), color);
  }

  /**
   * Returns null when the builder has no map yet, when the node has no entry, or when null was
   * stored for it; callers cannot tell these apart.
   */
  public @Nullable Color getPermanentHighlighting(final @NotNull DiagramBuilder builder, final @NotNull DiagramNode<?> node) {
    return Optional.ofNullable(builder.getUserData(PERMANENT_HIGHLIGHTING_MAP_KEY))
      .map(it -> it.get(DiagramNodeIdentity.of(node)))
      .orElse(null);
  }
}
