/*
 * Holds the per-diagram view state that the diagram framework reads: graph, project, provider,
 * graph settings, renderer and two modification trackers. The builder is supplied after
 * construction through setBuilder. It must be set before the renderer is first requested, because
 * getRenderer creates the renderer lazily from that builder and caches it. update increments the
 * view-update tracker, which is the same tracker handed to the renderer. Tooltips come from the
 * node or edge itself, while popups and action groups have empty defaults for subclasses to
 * replace.
 */
package com.intellij.uml.presentation;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.settings.DiagramConfiguration;
import com.intellij.diagram.settings.DiagramLayout;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.graph.EdgeRealizerProvider;
import com.intellij.openapi.graph.GraphLayoutOrientation;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.services.GraphEdgeRealizerService;
import com.intellij.openapi.graph.services.GraphLayoutService;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.graph.view.EditMode;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.NodeCellRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.uml.core.renderers.DefaultUmlRenderer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The usual presentation of a diagram: UML-like node boxes drawn by {@link DefaultUmlRenderer}, the layout chosen in
 * the diagram settings, node tooltips from the nodes themselves. Subclasses add tooltips, popups and actions.
 */
public class DiagramPresentationModelImpl extends DiagramPresentationModel {
  private final @NotNull Graph2D myGraph;
  private final @NotNull Project myProject;
  private final @NotNull DiagramProvider<?> myProvider;
  /**
   * Passed to the renderer made in createRenderer; each update() call increments it.
   */
  private final @NotNull SimpleModificationTracker myViewUpdatesTracker = new SimpleModificationTracker();
  private final @NotNull SimpleModificationTracker myZoomChangedTracker = new SimpleModificationTracker();
  /**
   * One settings object per model. Its layouter is read from the application's diagram
   * configuration on every call, so a changed default layout applies to the next layout run.
   */
  private final @NotNull GraphSettings mySettings = new DiagramGraphSettings();
  /**
   * volatile so that a builder set on one thread is visible to others; null until setBuilder runs.
   */
  private volatile @Nullable DiagramBuilder myBuilder;
  private volatile @Nullable NodeCellRenderer myRenderer;

  public DiagramPresentationModelImpl(@NotNull Graph2D graph, @NotNull Project project, @NotNull DiagramProvider<?> provider) {
    myGraph = graph;
    myProject = project;
    myProvider = provider;
  }

  public @NotNull Graph2D getGraph() {
    return myGraph;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull DiagramProvider<?> getProvider() {
    return myProvider;
  }

  /**
   * The builder that shows this presentation; it sets itself when it is created.
   */
  public DiagramBuilder getBuilder() {
    // Returns null if setBuilder has not run yet.
    return myBuilder;
  }

  public void setBuilder(@NotNull DiagramBuilder builder) {
    myBuilder = builder;
  }

  @Override
  public @NotNull GraphSettings getSettings() {
    return mySettings;
  }

  @Override
  public @NotNull NodeCellRenderer getRenderer() {
    NodeCellRenderer renderer = myRenderer;
    if (renderer == null) {
      // Created on the first request and cached; later calls return the same renderer.
      myRenderer = renderer = createRenderer();
    }
    return renderer;
  }

  protected @NotNull NodeCellRenderer createRenderer() {
    // Passes the builder into a @NotNull parameter, so setBuilder must already have run.
    return createRenderer(getBuilder());
  }

  public @NotNull NodeCellRenderer createRenderer(@NotNull DiagramBuilder builder) {
    return new DefaultUmlRenderer(builder, getModificationTrackerOfViewUpdates());
  }

  /**
   * Marks the view as changed, so node renderings are made again.
   */
  @Override
  public void update() {
    myViewUpdatesTracker.incModificationCount();
  }

  @Override
  public void registerActions() {
  }

  @Override
  public @NotNull ModificationTracker getModificationTrackerOfViewUpdates() {
    return myViewUpdatesTracker;
  }

  @Override
  public @Nullable ModificationTracker getModificationTrackerOfZoomChanged() {
    return myZoomChangedTracker;
  }

  @Override
  public @Nullable @Nls String getNodeTooltip(@Nullable DiagramNode<?> node) {
    // Delegates to the node, so each node type supplies its own text; a null node gives null.
    return node == null ? null : node.getTooltip();
  }

  @Override
  public @Nullable @Nls String getEdgeTooltip(@Nullable DiagramEdge<?> edge) {
    // The edge's name serves as its tooltip; a null edge gives null.
    return edge == null ? null : edge.getName();
  }

  public @Nullable @Nls String getNodePopup(@Nullable DiagramNode<?> node) {
    return null;
  }

  public @Nullable @Nls String getEdgePopup(@Nullable DiagramEdge<?> edge) {
    return null;
  }

  public void handleNodePopup(@Nullable DiagramNode<?> node, @NotNull JBPopup popup) {
  }

  public void handleEdgePopup(@Nullable DiagramEdge<?> edge, @NotNull JBPopup popup) {
  }

  /**
   * A new group with the actions that every popup menu of the diagram shows; subclasses add their own to it.
   */
  protected @NotNull DefaultActionGroup getCommonActionGroup() {
    // Returns a new group on each call, so the node, edge and paper groups never share an
    // instance, and actions added to one stay out of the others.
    return new DefaultActionGroup();
  }

  public @NotNull DefaultActionGroup getNodeActionGroup(@Nullable DiagramNode<?> node) {
    return getCommonActionGroup();
  }

  public @NotNull DefaultActionGroup getEdgeActionGroup(@Nullable DiagramEdge<?> edge) {
    return getCommonActionGroup();
  }

  public @NotNull DefaultActionGroup getPaperActionGroup() {
    return getCommonActionGroup();
  }

  /**
   * Called when the view is set up; subclasses switch on categories or hints here.
   */
  public void customizeSettings(@NotNull Graph2DView view, @NotNull EditMode editMode) {
  }

  /**
   * The layouter of the default layout in the diagram settings, straight polyline edges, top to bottom.
   */
  private static final class DiagramGraphSettings implements GraphSettings {
    @Override
    public Layouter getCurrentLayouter() {
      DiagramLayout layout = DiagramConfiguration.getInstance().getDefaultLayout();
      // CUSTOM has no predefined layouter and falls back to the group layouter; every other layout
      // supplies its own, given these settings.
      return layout == DiagramLayout.CUSTOM ? GraphLayoutService.getInstance().getGroupLayouter() : layout.getPredefinedLayouter(this);
    }

    @Override
    public EdgeRealizerProvider getCurrentEdgeRealizerProvider() {
      return GraphEdgeRealizerService.getInstance().getStraightPolylineEdgeRealizerProvider();
    }

    @Override
    public GraphLayoutOrientation getCurrentLayoutOrientation() {
      return GraphLayoutOrientation.TOP_TO_BOTTOM;
    }
  }
}
