/*
 * Mirrors a diagram data model in a graph of the graph engine. Two insertion-ordered maps tie each
 * model node and edge to its graph node and edge, and updateGraph brings both the graph and the
 * maps in line with the model. The factory constructs the builder and calls initialize, which
 * refreshes the model and builds the graph; update later refreshes data, graph and presentation in
 * that order. The view is created on first request, while the zoom, popup and edge creation
 * settings are only stored and read back, and dispose empties the maps.
 */
package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataKeys;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramFileEditor;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.GraphManager;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.NodeGroupDescriptor;
import com.intellij.openapi.graph.builder.edges.CollapsedEdge;
import com.intellij.openapi.graph.view.EditMode;
import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.graph.view.ViewMode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.UserDataHolderBase;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The diagram builder over the graph engine's graph: keeps one graph node per data model node and one graph edge per
 * model edge. Created by {@link DiagramBuilderFactoryImpl}. Its view is the graph engine's plain view, so nothing is drawn.
 */
public class UmlGraphBuilder extends UserDataHolderBase implements DiagramBuilder, GraphBuilder<DiagramNode<?>, DiagramEdge<?>> {
  private final @NotNull Project myProject;
  private final @NotNull DiagramProvider<?> myProvider;
  private final @NotNull Graph2D myGraph;
  private final @NotNull DiagramPresentationModel myPresentationModel;
  private final @NotNull DiagramDataModel<?> myDataModel;
  /**
   * Keys are model nodes, compared by their equals and hashCode, and the insertion order makes
   * getNodeObjects list nodes in the order they were first added.
   */
  private final @NotNull Map<DiagramNode<?>, Node> myNodes = new LinkedHashMap<>();
  /**
   * The same holds for edges: there is one graph edge per model edge whose two ends both have
   * graph nodes.
   */
  private final @NotNull Map<DiagramEdge<?>, Edge> myEdges = new LinkedHashMap<>();
  private @Nullable DiagramFileEditor myEditor;
  private @Nullable JBPopup myPopup;
  private @Nullable Graph2DView myView;
  private boolean myPopupMode;
  /**
   * Only stored and read back, since setZoom does not touch the view.
   */
  private double myZoom = 1;
  private boolean myAllowEdgeCreation = true;

  public UmlGraphBuilder(@NotNull Project project,
                         @NotNull DiagramProvider<?> provider,
                         @NotNull Graph2D graph,
                         @NotNull DiagramPresentationModel presentationModel,
                         @NotNull DiagramDataModel<?> dataModel) {
    myProject = project;
    myProvider = provider;
    myGraph = graph;
    myPresentationModel = presentationModel;
    myDataModel = dataModel;
    // The data model now leads back to this builder under GRAPH_BUILDER.
    myDataModel.putUserData(DiagramDataKeys.GRAPH_BUILDER, this);
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull Collection<DiagramNode<?>> getNodeObjects() {
    // Returns a copy, so callers can keep it across updateGraph, which changes the map.
    return new ArrayList<>(myNodes.keySet());
  }

  @Override
  public @NotNull Collection<DiagramEdge<?>> getEdgeObjects() {
    return new ArrayList<>(myEdges.keySet());
  }

  @Override
  public @NotNull Collection<NodeGroupDescriptor> getGroupNodeObjects() {
    return Collections.emptyList();
  }

  @Override
  public @NotNull Collection<CollapsedEdge> getCollapsedEdgeObjects() {
    return Collections.emptyList();
  }

  @Override
  public @NotNull DiagramPresentationModel getPresentationModel() {
    return myPresentationModel;
  }

  @Override
  public @NotNull DiagramDataModel<?> getDataModel() {
    return myDataModel;
  }

  @Override
  public @NotNull DiagramProvider<?> getProvider() {
    return myProvider;
  }

  @Override
  public double getZoom() {
    return myZoom;
  }

  @Override
  public void setZoom(double zoom) {
    myZoom = zoom;
  }

  @Override
  public @NotNull EditorColorsScheme getColorScheme() {
    // Looked up on each call, so it always follows the current global scheme.
    return EditorColorsManager.getInstance().getGlobalScheme();
  }

  @Override
  public boolean isPopupMode() {
    // A stored popup counts as popup mode on its own, so after setPopup this stays true even if
    // setPopupMode(false) is called.
    return myPopupMode || myPopup != null;
  }

  public void setPopupMode(boolean popupMode) {
    myPopupMode = popupMode;
  }

  @Override
  public @Nullable JBPopup getPopup() {
    return myPopup;
  }

  @Override
  public @NotNull Graph2D getGraph() {
    return myGraph;
  }

  @Override
  public synchronized @NotNull Graph2DView getView() {
    // Created once on first use, and synchronized so that two threads asking at the same time get
    // the same view.
    if (myView == null) {
      myView = GraphManager.getGraphManager().createGraph2DView(myGraph);
    }
    return myView;
  }

  /**
   * Centers the view on the graph's bounding box.
   */
  @Override
  public void fitContent(boolean animated) {
    Rectangle2D bounds = myGraph.getBoundingBox();
    // The animated flag has no effect and the zoom stays as it is; only the center moves, so a
    // bounding box from (0,0) to (200,100) centers the view at (100,50).
    getView().setCenter(bounds.getCenterX(), bounds.getCenterY());
  }

  @Override
  public @Nullable Node getNode(DiagramNode<?> node) {
    return myNodes.get(node);
  }

  @Override
  public @Nullable DiagramNode<?> getNodeObject(Node node) {
    // A linear search that compares graph nodes by identity, so its cost grows with the node
    // count, and it returns null for a node this builder did not create.
    for (Map.Entry<DiagramNode<?>, Node> entry : myNodes.entrySet()) {
      if (entry.getValue() == node) return entry.getKey();
    }
    return null;
  }

  @Override
  public @Nullable Edge getEdge(DiagramEdge<?> edge) {
    return myEdges.get(edge);
  }

  @Override
  public @Nullable DiagramEdge<?> getEdgeObject(Edge edge) {
    // The same linear identity search, here over the edges.
    for (Map.Entry<DiagramEdge<?>, Edge> entry : myEdges.entrySet()) {
      if (entry.getValue() == edge) return entry.getKey();
    }
    return null;
  }

  @Override
  public @Nullable Node getGroupNode(NodeGroupDescriptor groupDescriptor) {
    // No groups or collapsed edges are ever built, so these lookups find nothing.
    return null;
  }

  @Override
  public @Nullable Edge getCollapsedEdge(CollapsedEdge collapsedEdge) {
    return null;
  }

  @Override
  public @Nullable NodeGroupDescriptor getGroupNodeObject(Node node) {
    return null;
  }

  @Override
  public @Nullable CollapsedEdge getCollapsedEdgeObject(Edge edge) {
    return null;
  }

  @Override
  public @Nullable DiagramFileEditor getEditor() {
    return myEditor;
  }

  @Override
  public void setEditor(@NotNull DiagramFileEditor editor) {
    myEditor = editor;
  }

  @Override
  public void setPopup(@NotNull JBPopup popup) {
    myPopup = popup;
  }

  @Override
  public @Nullable DocumentReference getDocumentReference() {
    return null;
  }

  @Override
  public void initialize() {
    // The model is refreshed before the graph is built from it, and the presentation is not
    // updated here.
    myDataModel.refreshDataModel();
    updateGraph();
  }

  @Override
  public void notifyOtherBuilders() {
  }

  @Override
  public @NotNull GraphBuilder<DiagramNode<?>, DiagramEdge<?>> getGraphBuilder() {
    return this;
  }

  @Override
  public void update() {
    update(true, true);
  }

  @Override
  public void update(boolean reloadData, boolean updatePresentations) {
    // With reloadData false, the graph syncs with the model's current contents; updateGraph runs
    // either way, before the presentation update.
    if (reloadData) {
      myDataModel.refreshDataModel();
    }
    updateGraph();
    if (updatePresentations) {
      myPresentationModel.update();
    }
  }

  @Override
  public void updateView() {
    myPresentationModel.update();
  }

  /**
   * Adds a graph node for each model node and a graph edge for each model edge that have none yet, and removes from
   * the graph the ones the model no longer holds.
   */
  @Override
  public void updateGraph() {
    Collection<? extends DiagramNode<?>> nodes = myDataModel.getNodes();
    Collection<? extends DiagramEdge<?>> edges = myDataModel.getEdges();
    // Edges go first, so each removed edge leaves the graph before its end nodes do, and the key
    // sets are copied because entries are removed while looping.
    for (DiagramEdge<?> edge : new ArrayList<>(myEdges.keySet())) {
      // remove hands back the graph edge, which the graph then drops.
      if (!edges.contains(edge)) myGraph.removeEdge(myEdges.remove(edge));
    }
    for (DiagramNode<?> node : new ArrayList<>(myNodes.keySet())) {
      if (!nodes.contains(node)) myGraph.removeNode(myNodes.remove(node));
    }
    for (DiagramNode<?> node : nodes) {
      // A node that is already mapped keeps its graph node, and only new nodes get one.
      myNodes.computeIfAbsent(node, __ -> myGraph.createNode());
    }
    for (DiagramEdge<?> edge : edges) {
      Node source = myNodes.get(edge.getSource());
      Node target = myNodes.get(edge.getTarget());
      // An edge with an end missing from the model's nodes gets no graph edge: with nodes A and B
      // and edges A->B and A->C, only A->B is created, and A->C waits until a later update finds
      // C.
      if (source != null && target != null) {
        myEdges.computeIfAbsent(edge, __ -> myGraph.createEdge(source, target));
      }
    }
  }

  @Override
  public void relayout() {
  }

  @Override
  public void requestFocus() {
  }

  @Override
  public void setAllowEdgeCreation(boolean enabled) {
    // Stored only; nothing in this builder reads it except doAllowEdgeCreation.
    myAllowEdgeCreation = enabled;
  }

  @Override
  public boolean doAllowEdgeCreation() {
    return myAllowEdgeCreation;
  }

  @Override
  public void createDraggedNode(@NotNull DiagramNode<?> node, @Nullable String dataFlavorClassName, @NotNull Point point) {
    // The arguments are not used, so the node appears only if the data model already holds it.
    updateGraph();
  }

  @Override
  public ViewMode getActiveMode() {
    throw new UnsupportedOperationException("the graph engine's view is not available");
  }

  /**
   * No view edits the graph here, so the edit mode and its hot-spot mode are never active.
   */
  @Override
  public EditMode getEditMode() {
    return new EditMode() {
      @Override
      public ViewMode getHotSpotMode() {
        return () -> false;
      }

      @Override
      public boolean isActive() {
        return false;
      }
    };
  }

  @Override
  public void setNodeRealizer(Node node, NodeRealizer realizer) {
    throw new UnsupportedOperationException("the plain graph keeps its own realizers");
  }

  @Override
  public void setEdgeRealizer(Edge edge, EdgeRealizer realizer) {
    throw new UnsupportedOperationException("the plain graph keeps its own realizers");
  }

  @Override
  public void dispose() {
    // Only the maps are emptied: the graph keeps its nodes and edges, while getNodeObjects and
    // getEdgeObjects return empty lists afterwards.
    myNodes.clear();
    myEdges.clear();
  }
}
