package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.diagram.util.DiagramSelectionService;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.NodeGroupDescriptor;
import com.intellij.openapi.graph.builder.edges.CollapsedEdge;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.UserDataHolder;

import java.awt.Point;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds one diagram's graph, view and models. As a Disposable its lifetime ends on dispose, and as
 * a UserDataHolder it can carry extra keyed data.
 */
public interface DiagramBuilder extends Disposable, UserDataHolder {
  @NotNull
  Project getProject();

  @NotNull
  Collection<DiagramNode<?>> getNodeObjects();

  @NotNull
  Collection<DiagramEdge<?>> getEdgeObjects();

  @NotNull
  Collection<NodeGroupDescriptor> getGroupNodeObjects();

  @NotNull
  Collection<CollapsedEdge> getCollapsedEdgeObjects();

  @NotNull
  DiagramPresentationModel getPresentationModel();

  @NotNull
  DiagramDataModel<?> getDataModel();

  @NotNull DiagramProvider<?> getProvider();

  double getZoom();

  void setZoom(double zoom);

  @NotNull
  EditorColorsScheme getColorScheme();

  /**
   * Allows to chain different query params for diagram builder.
   * Should be used instead of {@link DiagramBuilder#update} with params
   */
  @Contract(pure = true)
  default @NotNull DiagramUpdateQueryParams queryUpdate() {
    // Each call creates a new query bound to this builder.
    return new DefaultDiagramUpdateQueryParams(this);
  }

  /**
   * @return new update query merged with passed one
   * @see DiagramBuilder#queryUpdate
   */
  @Contract(pure = true)
  default @NotNull DiagramUpdateQueryParams queryUpdate(@NotNull DiagramUpdateQueryParams queryParams) {
    // Only four settings carry over from the passed query: data reload, presentation update, an
    // explicit layouter and nodes for size update. The with* methods are pure and return the query
    // to continue with, so each result is reassigned. For example, a query with data reload and
    // layouter L becomes queryUpdate().withDataReload().withRelayout(L).
    DiagramUpdateQueryParams queryBuilder = queryUpdate();
    if (queryParams.doReloadData()) {
      queryBuilder = queryBuilder.withDataReload();
    }
    if (queryParams.doPresentationUpdate()) {
      queryBuilder = queryBuilder.withPresentationUpdate();
    }
    if (queryParams.getLayouter() != null) {
      queryBuilder = queryBuilder.withRelayout(queryParams.getLayouter());
    }
    // The set is turned into an array because withNodeSizeUpdate takes varargs. An empty set is
    // skipped, so no size-update request is added.
    if (!queryParams.getNodesForSizeUpdate().isEmpty()) {
      queryBuilder = queryBuilder.withNodeSizeUpdate(queryParams.getNodesForSizeUpdate().toArray(new DiagramNode<?>[0]));
    }
    return queryBuilder;
  }

  boolean isPopupMode();

  @Nullable
  JBPopup getPopup();

  @NotNull
  Graph2D getGraph();

  @NotNull
  Graph2DView getView();

  @Nullable
  Node getNode(DiagramNode<?> node);

  @Nullable
  DiagramNode<?> getNodeObject(Node node);

  @Nullable
  Edge getEdge(DiagramEdge<?> edge);

  @Nullable DiagramEdge<?> getEdgeObject(Edge edge);

  @Nullable
  Node getGroupNode(NodeGroupDescriptor groupDescriptor);

  @Nullable
  Edge getCollapsedEdge(CollapsedEdge collapsedEdge);

  @Nullable
  NodeGroupDescriptor getGroupNodeObject(Node node);

  @Nullable
  CollapsedEdge getCollapsedEdgeObject(Edge edge);

  /**
   * @apiNote Internal use ONLY.
   */
  @ApiStatus.Internal
  @Nullable
  DiagramFileEditor getEditor();

  /**
   * @apiNote Internal use ONLY.
   */
  @ApiStatus.Internal
  void setEditor(@NotNull DiagramFileEditor editor);

  /**
   * @apiNote Internal use ONLY.
   */
  @ApiStatus.Internal
  void setPopup(@NotNull JBPopup popup);

  /**
   * @apiNote Internal use ONLY.
   */
  @ApiStatus.Internal
  @Nullable
  DocumentReference getDocumentReference();

  /**
   * @apiNote Internal use ONLY.
   */
  @ApiStatus.Internal
  void initialize();

  /**
   * @apiNote Internal use ONLY.
   */
  @ApiStatus.Internal
  void notifyOtherBuilders();

  @NotNull
  GraphBuilder<DiagramNode<?>, DiagramEdge<?>> getGraphBuilder();

  /**
   * Selection is held by DiagramSelectionService, not by the builder; this method only forwards to
   * it.
   */
  @Deprecated
  default void setSelected(@NotNull DiagramNode<?> node, boolean selected) {
    DiagramSelectionService.getInstance().setSelected(this, node, selected);
  }

  @Deprecated
  default void setSelected(@NotNull DiagramEdge<?> edge, boolean selected) {
    DiagramSelectionService.getInstance().setSelected(this, edge, selected);
  }

  /**
   * Updates diagram based on current state of data model.
   *
   * @deprecated please use {@link #queryUpdate}
   * */
  @Deprecated
  void update();

  /**
   * Updates the diagram based on data model.
   *
   * @param reloadData           reloads model data if needed (not really applicable to all data providers)
   * @param updatePresentations  recalculates node appearance if needed
   * @deprecated please use {@link #queryUpdate}
   */
  @Deprecated
  void update(boolean reloadData, boolean updatePresentations);

  /**
   * Updates diagram view.
   * @deprecated please use {@link #queryUpdate()} with {@link DiagramUpdateQueryParams#runAsync()}/
   * {@link DiagramUpdateQueryParams#run()}
   */
  @Deprecated
  void updateView();

  /**
   * Updates diagram view from dependent collections/data models.
   * @deprecated please use {@link #queryUpdate()}
   */
  @Deprecated(forRemoval = true)
  void updateGraph();

  /**
   * Invalidates diagram layout. Requests recalculation.
   * @deprecated please use {@link #queryUpdate()} instead
   */
  @Deprecated
  void relayout();

  /**
   * @deprecated please use {@link #getEditor()} and {@link DiagramFileEditor#getComponent()} to request focus
   */
  @Deprecated
  void requestFocus();

  /**
   * See {@link DiagramBuilder#queryUpdate()}
   */
  interface DiagramUpdateQueryParams {

    /**
     * Every with* method is pure. Chain or reassign the returned query rather than expecting the
     * receiver to change.
     */
    @Contract(pure = true)
    @NotNull DiagramUpdateQueryParams withDataReload();

    /**
     * Mark diagram to be updated after all pending queries have been performed
     */
    @Contract(pure = true)
    @NotNull DiagramUpdateQueryParams withPresentationUpdate();

    @Contract(pure = true)
    @NotNull DiagramUpdateQueryParams withAllNodeSizeUpdate();

    @Contract(pure = true)
    @NotNull DiagramUpdateQueryParams withNodeSizeUpdate(DiagramNode<?> @NotNull ... nodes);

    /**
     * Mark diagram to relayout after all pending queries have been performed
     */
    @Contract(pure = true)
    @NotNull DiagramUpdateQueryParams withRelayout();

    @Contract(pure = true)
    default @NotNull DiagramUpdateQueryParams withRelayoutIf(boolean statement) {
      // When statement is false, the same query is returned unchanged.
      return statement ? withRelayout() : this;
    }

    /**
     * Mark diagram to relayout after all pending queries have been performed, using selected layouter
     */
    @Contract(pure = true)
    @NotNull DiagramUpdateQueryParams withRelayout(@NotNull Layouter layouter);

    @Contract(pure = true)
    default @NotNull DiagramUpdateQueryParams withRelayoutIf(boolean statement, @NotNull Layouter layouter) {
      return statement ? withRelayout(layouter) : this;
    }

    /**
     * Run the query synchronously
     */
    void run();

    /**
     * Run the query asynchronously
     */
    @NotNull
    CompletableFuture<Void> runAsync();

    /**
     * Mark query to be finished.
     */
    @NotNull DiagramUpdateQueryParams endQuery();

    boolean doReloadData();

    boolean doPresentationUpdate();

    @NotNull
    Collection<DiagramNode<?>> getNodesForSizeUpdate();

    @Nullable Layouter getLayouter();

    /**
     * Defaults to false, so a query does not ask for edges of closed groups to be collapsed unless
     * an implementation overrides this.
     */
    default boolean isCollapseEdgesForClosedGroups() {
      return false;
    }
  }

  @Deprecated
  default boolean doAllowEdgeCreation() {
    // The default answer is true. An implementation that records setAllowEdgeCreation must also
    // override this method to report it.
    return true;
  }

  @Deprecated
  void setAllowEdgeCreation(boolean enabled);

  /**
   * @deprecated always returns an empty state
   */
  @Deprecated(forRemoval = true)
  default @NotNull DiagramState getPresentation() {
    return DiagramState.empty(getProvider());
  }

  @Deprecated
  void createDraggedNode(@NotNull DiagramNode<?> node, @Nullable String dataFlavorClassName, @NotNull Point point);
}
