/*
 * Adapts a generic GraphBuilder whose node and edge objects are of any types N and E to the
 * DiagramBuilder interface, so diagram code can drive a plain graph. Most calls are forwarded to
 * the delegate builder, while delegate node and edge objects are wrapped lazily by adapter
 * functions and cached in two bidirectional maps, which lets a wrapper be mapped back to its
 * delegate object. The constructor builds data-model and presentation-model adapters around this
 * instance, and getDataModel and notifyOtherBuilders defer to the factory's model builder whenever
 * that is a different builder. A full update runs the presentation model update, then the graph
 * update, then optionally layout, popup resizing and view refresh.
 */
package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramBuilderFactory;
import com.intellij.diagram.DiagramDataKeys;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramFileEditor;
import com.intellij.diagram.DiagramItemOrderingManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeBase;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationships;
import com.intellij.diagram.DiagramScopeManager;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.NodeGroupDescriptor;
import com.intellij.openapi.graph.builder.edges.CollapsedEdge;
import com.intellij.openapi.graph.builder.util.NodeFactory;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.layout.NodeLayout;
import com.intellij.openapi.graph.services.GraphCanvasLocationService;
import com.intellij.openapi.graph.services.GraphExportService;
import com.intellij.openapi.graph.services.GraphLayoutService;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.util.containers.BidirectionalMap;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * N and E are the delegate's own node and edge object types; callers see only DiagramNode and
 * DiagramEdge wrappers around them.
 */
final class DiagramGraphBuilderAdapter<N, E> implements DiagramBuilder {
  @NotNull private final GraphBuilder<N, E> myDelegate;
  @NotNull private final DiagramDataModel<?> myDataModel;
  @NotNull private final DiagramPresentationModel myPresentationModel;
  @NotNull private final DiagramProvider<?> myProvider;
  /**
   * Turns a delegate node object into its DiagramNode wrapper; it is called only from
   * getNodeObject, through computeIfAbsent, so it runs at most once per cached key.
   */
  @NotNull private final Function<N, DiagramNode<?>> myNodeAdapter;
  @NotNull private final Function<E, DiagramEdge<?>> myEdgeAdapter;
  /**
   * Keys are delegate objects and values are their wrappers; only getNodeObject adds entries, and
   * getNode and getDelegateNode use getKeysByValue for the reverse lookup.
   */
  @NotNull private final BidirectionalMap<N, DiagramNode<?>> myNodesMapping = new BidirectionalMap<>();
  @NotNull private final BidirectionalMap<E, DiagramEdge<?>> myEdgesMapping = new BidirectionalMap<>();
  /**
   * Only stored and returned by this class; nothing here consults it.
   */
  private boolean myDoAllowEdgeCreation = false;
  /**
   * Switched on by setPopup; update uses it to decide whether to resize the popup after a
   * relayout.
   */
  private boolean myIsPopupMode = false;

  DiagramGraphBuilderAdapter(@NotNull final GraphBuilder<N, E> delegate,
                             @NotNull final DiagramProvider<?> provider,
                             @Nullable final Function<N, DiagramNode<?>> nodeAdapter,
                             @Nullable final Function<E, DiagramEdge<?>> edgeAdapter,
                             @Nullable final DiagramVisibilityManager visibilityManager,
                             @Nullable final DiagramItemOrderingManager orderingManager,
                             @Nullable final DiagramScopeManager<?> scopeManager,
                             @Nullable final DiagramNodeContentManager contentManager) {
    myDelegate = delegate;
    myProvider = provider;
    // The supplier runs only when no adapter is passed; the method reference merely creates a
    // lambda capturing this, so it is fine to call before the constructor finishes.
    myNodeAdapter = Objects.requireNonNullElseGet(nodeAdapter, this::createDefaultNodeAdapter);
    myEdgeAdapter = Objects.requireNonNullElseGet(edgeAdapter, this::createDefaultEdgeAdapter);
    myDataModel = new DiagramGraphBuilderDataModelAdapter<>(this, provider, visibilityManager, orderingManager, scopeManager, contentManager);
    // Stores this builder on the data model under GRAPH_BUILDER so code holding only the model can
    // reach the builder.
    myDataModel.putUserData(DiagramDataKeys.GRAPH_BUILDER, this);
    // The presentation model is tied to both this adapter and the delegate's Graph2D, and is also
    // given the raw delegate builder.
    myPresentationModel = new DiagramGraphBuilderPresentationModelAdapter<>(this, delegate.getGraph());
    myPresentationModel.setGraphBuilder(delegate);
  }

  @NotNull
  private Function<N, DiagramNode<?>> createDefaultNodeAdapter() {
    return t -> new MyNodeAdapter(t);
  }

  @NotNull
  private Function<E, DiagramEdge<?>> createDefaultEdgeAdapter() {
    return t -> new MyEdgeAdapter(t);
  }

  @NotNull
  public GraphBuilder<N, E> getDelegate() {
    return myDelegate;
  }

  @Override
  public void dispose() {
    Disposer.dispose(myDelegate);
  }

  /**
   * User data lives on the delegate, so the editor and popup stored through setEditor and setPopup
   * are kept there as well.
   */
  @Override
  @Nullable
  public <T> T getUserData(@NotNull final Key<T> key) {
    return myDelegate.getUserData(key);
  }

  @Override
  public <T> void putUserData(@NotNull final Key<T> key, @Nullable final T value) {
    myDelegate.putUserData(key, value);
  }

  @NotNull
  @Override
  public Project getProject() {
    return myDelegate.getProject();
  }

  @Override
  @NotNull
  public Graph2D getGraph() {
    return myDelegate.getGraph();
  }

  @Override
  @NotNull
  public Graph2DView getView() {
    return myDelegate.getView();
  }

  @Override
  @NotNull
  public Collection<DiagramNode<?>> getNodeObjects() {
    // Every graph node goes through getNodeObject, so this call also fills the node cache for all
    // nodes currently in the graph.
    return ContainerUtil.map(myDelegate.getGraph().getNodeArray(), node -> getNodeObject(node));
  }

  @Override
  @Nullable
  public Node getNode(final DiagramNode<?> diagramNode) {
    // For a wrapper made here, the first delegate key mapped to it is used to find the graph Node;
    // for any other node it falls back to the delegate viewed as a builder of DiagramNode objects
    // through getGraphBuilder.
    return Optional
      .ofNullable(myNodesMapping.getKeysByValue(diagramNode))
      .map(graphNodes -> myDelegate.getNode(graphNodes.get(0)))
      .orElseGet(() -> getGraphBuilder().getNode(diagramNode));
  }

  @Nullable
  public N getDelegateNode(final DiagramNode<?> diagramNode) {
    // Same two-step lookup as getNode, but it returns the delegate's node object, taken from the
    // map or from the graph Node found by the fallback.
    return Optional
      .ofNullable(myNodesMapping.getKeysByValue(diagramNode))
      .map(nodes -> nodes.get(0))
      .orElseGet(() -> myDelegate
        .getNodeObject(getGraphBuilder().getNode(diagramNode)));
  }

  // Wraps the delegate's node object once and caches the adapter
  @Override
  @Nullable
  public DiagramNode<?> getNodeObject(final Node node) {
    // By the Map contract, if the adapter function returns null nothing is cached and null is
    // returned.
    return myNodesMapping.computeIfAbsent(myDelegate.getNodeObject(node), myNodeAdapter);
  }

  @Override
  @NotNull
  public Collection<DiagramEdge<?>> getEdgeObjects() {
    return ContainerUtil.map(myDelegate.getGraph().getEdgeArray(), edge -> getEdgeObject(edge));
  }

  @Override
  @Nullable
  public Edge getEdge(final DiagramEdge<?> diagramEdge) {
    // Mirrors getNode for edges: the cached delegate edge object comes first, and otherwise the
    // lookup goes through getGraphBuilder.
    return Optional
      .ofNullable(myEdgesMapping.getKeysByValue(diagramEdge))
      .map(graphEdges -> myDelegate.getEdge(graphEdges.get(0)))
      .orElseGet(() -> getGraphBuilder().getEdge(diagramEdge));
  }

  @Nullable
  public E getDelegateEdge(final DiagramEdge<?> diagramEdge) {
    return Optional
      .ofNullable(myEdgesMapping.getKeysByValue(diagramEdge))
      .map(nodes -> nodes.get(0))
      .orElseGet(() -> myDelegate
        .getEdgeObject(getGraphBuilder().getEdge(diagramEdge)));
  }

  @Override
  @Nullable
  public DiagramEdge<?> getEdgeObject(Edge edge) {
    // Edge wrappers are cached the same way as node wrappers, keyed by the delegate's edge object.
    return myEdgesMapping.computeIfAbsent(myDelegate.getEdgeObject(edge), myEdgeAdapter);
  }

  @Nullable
  @Override
  public Node getGroupNode(final NodeGroupDescriptor group) {
    // Group nodes and collapsed edges are passed through unchanged, with no wrapping or caching.
    return myDelegate.getGroupNode(group);
  }

  @Nullable
  @Override
  public NodeGroupDescriptor getGroupNodeObject(Node groupNode) {
    return myDelegate.getGroupNodeObject(groupNode);
  }

  @Override
  @NotNull
  public Collection<NodeGroupDescriptor> getGroupNodeObjects() {
    return myDelegate.getGroupNodeObjects();
  }

  @Nullable
  @Override
  public Edge getCollapsedEdge(CollapsedEdge collapsedEdge) {
    return myDelegate.getCollapsedEdge(collapsedEdge);
  }

  @Nullable
  @Override
  public CollapsedEdge getCollapsedEdgeObject(Edge graphCollapsedEdge) {
    return myDelegate.getCollapsedEdgeObject(graphCollapsedEdge);
  }

  @NotNull
  @Override
  public Collection<CollapsedEdge> getCollapsedEdgeObjects() {
    return myDelegate.getCollapsedEdgeObjects();
  }

  @Override
  public boolean doAllowEdgeCreation() {
    return myDoAllowEdgeCreation;
  }

  @Override
  public void setAllowEdgeCreation(final boolean doAllowEdgeCreation) {
    myDoAllowEdgeCreation = doAllowEdgeCreation;
  }

  @NotNull
  @Override
  public DiagramState getPresentation() {
    // No presentation state is tracked here; each call returns a fresh empty state for the
    // provider.
    return DiagramState.empty(myProvider);
  }

  @Override
  @NotNull
  public DiagramPresentationModel getPresentationModel() {
    return myPresentationModel;
  }

  @NotNull
  @Override
  public DiagramDataModel<?> getDataModel() {
    // When the factory names another builder as the model builder, that builder's data model is
    // returned and this adapter's own model is bypassed.
    final DiagramBuilder modelBuilder = DiagramBuilderFactory.getInstance().getModelBuilder(this);
    if (modelBuilder != this) {
      return modelBuilder.getDataModel();
    }
    return myDataModel;
  }

  @Override
  @NotNull
  public DiagramProvider<?> getProvider() {
    return myProvider;
  }

  @Nullable
  @Override
  public DiagramFileEditor getEditor() {
    return getUserData(DiagramDataKeys.UML_FILE_EDITOR);
  }

  @Override
  public void setEditor(@NotNull final DiagramFileEditor editor) {
    putUserData(DiagramDataKeys.UML_FILE_EDITOR, editor);
    // Links both ways: the editor is stored in this builder's user data, and this builder is
    // stored in the editor's.
    editor.putUserData(DiagramDataKeys.GRAPH_BUILDER, this);
  }

  @Nullable
  @Override
  public DocumentReference getDocumentReference() {
    final DiagramFileEditor editor = getEditor();
    // Takes the first of the editor's document references, so with an editor present at least one
    // reference is expected.
    return editor != null ? editor.getDocumentReferences().iterator().next() : null;
  }

  @Override
  public void update() {
    // Updates the presentation model and the graph without relayout.
    update(true, false);
  }

  @NotNull
  @Override
  public DiagramUpdateQueryParams queryUpdate() {
    // Wraps the delegate's query so the chosen options can also be read back through the
    // DiagramUpdateQueryParams interface.
    return new GraphUpdateQueryParamsAdapter(myDelegate.queryGraphUpdate());
  }

  @Override
  public void update(final boolean updatePresentationModel, final boolean doLayout) {
    // The presentation model is updated before updateGraph so the graph rebuild sees the new
    // presentation settings.
    if (updatePresentationModel) {
      getPresentationModel().update();
    }

    updateGraph();

    if (doLayout) {
      relayout();

      // The popup is resized after relayout, so its size comes from the new layout; a popup that
      // is missing or already disposed is skipped.
      if (isPopupMode()) {
        final JBPopup popup = getUserData(DiagramDataKeys.UML_POPUP);
        if (popup != null && !popup.isDisposed()) {
          GraphCanvasLocationService.getInstance().setBestPopupSizeForGraph(popup, myDelegate);
        }
      }

      getGraph().updateViews();
    }
  }

  @Override
  public boolean isPopupMode() {
    return myIsPopupMode;
  }

  void setPopupMode(final boolean isPopupMode) {
    myIsPopupMode = isPopupMode;
  }

  @Nullable
  @Override
  public JBPopup getPopup() {
    return getUserData(DiagramDataKeys.UML_POPUP);
  }

  @Override
  public void setPopup(@NotNull final JBPopup popup) {
    putUserData(DiagramDataKeys.UML_POPUP, popup);
    // Setting a popup turns popup mode on for good; only setPopupMode turns it back off.
    setPopupMode(true);
  }

  @Override
  public void relayout() {
    // Builds a layout query for the delegate and runs it at once with default settings.
    GraphLayoutService.getInstance().queryLayout(myDelegate).run();
  }

  @Override
  public void updateGraph() {
    myDelegate.updateGraph();
  }

  @Override
  public void initialize() {
    myDelegate.initialize();
  }

  @Override
  public void updateView() {
    myDelegate.updateView();
  }

  @Override
  public void createDraggedNode(@NotNull final DiagramNode<?> model,
                                @Nullable final String idElements,
                                @NotNull final Point location) {
    final Node graphNode = getNode(model);
    // The factory receives the delegate's object for the model's graph node, looked up through
    // getNode, not the DiagramNode itself.
    final Node createdNode = NodeFactory
      .getInstance()
      .createDraggedNode(myDelegate, myDelegate.getNodeObject(graphNode), model.getTooltip(), location);
    // The data model is refreshed right after creation, before the node is placed.
    getDataModel().refreshDataModel();

    // The drop point is applied explicitly when a node was created and has a layout; otherwise the
    // location is left to the factory.
    if (createdNode != null) {
      final NodeLayout layout = getGraph().getNodeLayout(createdNode);
      if (layout != null) {
        layout.setLocation(location.x, location.y);
      }
    }
  }

  @Override
  public void requestFocus() {
    IdeFocusManager.getInstance(getProject()).requestFocus(getView().getCanvasComponent(), true);
  }

  @Override
  public double getZoom() {
    return myDelegate.getZoom();
  }

  @Override
  public void setZoom(final double zoom) {
    myDelegate.setZoom(zoom);
  }

  @Override
  public void notifyOtherBuilders() {
    // Forwards only when another builder owns the model; when this builder is the model builder
    // the call does nothing.
    final DiagramBuilder modelBuilder = DiagramBuilderFactory.getInstance().getModelBuilder(this);
    if (modelBuilder != this) {
      modelBuilder.notifyOtherBuilders();
    }
  }

  @NotNull
  @Override
  @SuppressWarnings("unchecked")
  public GraphBuilder<DiagramNode<?>, DiagramEdge<?>> getGraphBuilder() {
    // The double cast goes through a wildcard type so the compiler accepts it; lookups through the
    // result only match when the delegate's objects really are DiagramNode and DiagramEdge
    // instances, which is why it serves as the fallback in getNode and getEdge.
    return (GraphBuilder<DiagramNode<?>, DiagramEdge<?>>)(GraphBuilder<?, ?>)myDelegate;
  }

  @NotNull
  @Override
  public EditorColorsScheme getColorScheme() {
    // In print mode the default scheme replaces the user's global scheme.
    if (GraphExportService.getInstance().isPrintMode()) {
      return EditorColorsManager.getInstance().getScheme(EditorColorsScheme.DEFAULT_SCHEME_NAME);
    }
    return EditorColorsManager.getInstance().getGlobalScheme();
  }

  /**
   * Minimal wrapper around one delegate node: the tooltip comes from the delegate's presentation
   * model, there is no icon, and the wrapped object is the identifying element.
   */
  private final class MyNodeAdapter extends DiagramNodeBase<N> {
    @NotNull private final N myElement;

    private MyNodeAdapter(@NotNull final N node) {
      super(DiagramGraphBuilderAdapter.this.myProvider);
      myElement = node;
    }

    @Nullable
    @Nls
    @Override
    public String getTooltip() {
      return myDelegate.getGraphPresentationModel().getNodeTooltip(myElement);
    }

    @Nullable
    @Override
    public Icon getIcon() {
      return null;
    }

    @NotNull
    @Override
    public N getIdentifyingElement() {
      return myElement;
    }
  }

  /**
   * Source and target are new MyNodeAdapter instances, not the cached wrappers from
   * myNodesMapping, so they are different objects from what getNodeObject returns; the
   * relationship is always DEPENDENCY.
   */
  private final class MyEdgeAdapter extends DiagramEdgeBase<N> {
    MyEdgeAdapter(@NotNull final E edge) {
      super(new MyNodeAdapter(myDelegate.getGraphDataModel().getSourceNode(edge)),
            new MyNodeAdapter(myDelegate.getGraphDataModel().getTargetNode(edge)),
            DiagramRelationships.DEPENDENCY);
    }
  }

  /**
   * Each with* call forwards to the delegate's query and records the choice locally so diagram
   * code can read it back; the presentation update is the one option handled only here.
   */
  private final class GraphUpdateQueryParamsAdapter implements DiagramUpdateQueryParams {
    @NotNull private final GraphBuilder.GraphUpdateQueryParams myDelegate;
    private boolean myDoReloadData;
    private boolean myDoPresentationUpdate;
    @Nullable private Layouter myLayouter;
    /**
     * This is a list, not a set, and repeated calls append, so a node can appear more than once.
     */
    @NotNull private final List<DiagramNode<?>> myNodesForSizeUpdate = new ArrayList<>();

    private GraphUpdateQueryParamsAdapter(@NotNull final GraphBuilder.GraphUpdateQueryParams delegate) {
      myDelegate = delegate;
    }

    @Override
    @NotNull
    public GraphUpdateQueryParamsAdapter withDataReload() {
      myDelegate.withDataReload();
      myDoReloadData = true;
      return this;
    }

    @Override
    @NotNull
    public GraphUpdateQueryParamsAdapter withRelayout() {
      myDelegate.withRelayout();
      // The no-argument form records the layouter currently set in the presentation settings so
      // getLayouter returns it, while the delegate is called without one.
      myLayouter = getPresentationModel().getSettings().getCurrentLayouter();
      return this;
    }

    @Override
    @NotNull
    public GraphUpdateQueryParamsAdapter withRelayout(@NotNull final Layouter layouter) {
      myDelegate.withRelayout(layouter);
      myLayouter = layouter;
      return this;
    }

    @Override
    @NotNull
    public GraphUpdateQueryParamsAdapter withPresentationUpdate() {
      // The delegate's query is not told about this; run and runAsync perform the presentation
      // update themselves.
      myDoPresentationUpdate = true;
      return this;
    }

    @NotNull
    @Override
    public GraphUpdateQueryParamsAdapter withAllNodeSizeUpdate() {
      myDelegate.withAllNodeSizeUpdate();
      // Node wrappers are collected inside a read action because getNodeObjects reads the graph
      // and may create wrappers.
      ContainerUtil.addAll(myNodesForSizeUpdate,
                           ReadAction.compute(() -> getNodeObjects()));
      return this;
    }

    @NotNull
    @Override
    public DiagramUpdateQueryParams withNodeSizeUpdate(final DiagramNode<?> @NotNull ... nodesForSizeUpdate) {
      // Each DiagramNode is mapped back to its delegate node object through getDelegateNode, and
      // the delegate's query gets them as an Object array.
      myDelegate.withNodeSizeUpdate(ContainerUtil.map(nodesForSizeUpdate, n -> getDelegateNode(n)).toArray());
      ContainerUtil.addAll(myNodesForSizeUpdate, nodesForSizeUpdate);
      return this;
    }

    @Override
    public void run() {
      // The presentation update happens before the delegate's update, so the graph update uses the
      // refreshed presentation.
      if (myDoPresentationUpdate) getPresentationModel().update();
      myDelegate.run();
    }

    @Override
    @NotNull
    public CompletableFuture<Void> runAsync() {
      // Even in the async form the presentation update runs synchronously on the calling thread
      // before the delegate's future is started.
      if (myDoPresentationUpdate) getPresentationModel().update();
      return myDelegate.runAsync();
    }

    @NotNull
    @Override
    public DiagramUpdateQueryParams endQuery() {
      // Returns the same object, so calls can keep chaining.
      return this;
    }

    @Override
    public boolean doReloadData() {
      return myDoReloadData;
    }

    @Override
    public boolean doPresentationUpdate() {
      return myDoPresentationUpdate;
    }

    @NotNull
    @Override
    public Collection<DiagramNode<?>> getNodesForSizeUpdate() {
      // Returns the live internal list, so later with* calls also change a collection that was
      // already handed out.
      return myNodesForSizeUpdate;
    }

    @Nullable
    @Override
    public Layouter getLayouter() {
      return myLayouter;
    }
  }
}
