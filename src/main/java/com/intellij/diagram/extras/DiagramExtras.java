package com.intellij.diagram.extras;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramElementsProvider;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.actions.DiagramToolbarActionsProvider;
import com.intellij.diagram.components.DiagramNodeContainer;
import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.diagram.settings.DiagramConfigGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.project.Project;

import java.awt.Point;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides additional customisations for diagram.
 */
public class DiagramExtras<T> {

  /**
   * @return a list of element providers for a given node {@code <T>}
   */
  public DiagramElementsProvider<T> @NotNull [] getElementsProviders() {
    // The shared empty array means no element providers, and callers never receive null.
    return DiagramElementsProvider.EMPTY_ARRAY;
  }

  /**
   * @return if not null, will control the DnD processing for the provider
   */
  public @Nullable DiagramDnDProvider<T> getDnDProvider() {
    return null;
  }

  /**
   * @return toolbar actions provider; by default the standard one.
   * Override this method only if you want to change the way toolbar is assembled.
   */
  public @NotNull DiagramToolbarActionsProvider getToolbarActionsProvider() {
    return DiagramToolbarActionsProvider.getDefaultInstance();
  }

  /**
   * @return data for the given data id and nodes, or null to use default provider
   */
  public @Nullable Object getData(@NotNull String dataId, @NotNull List<DiagramNode<T>> nodes, @NotNull DiagramBuilder builder) {
    return null;
  }

  /**
   * Handler for editing nodes.
   */
  public @Nullable EditNodeHandler<T> getEditNodeHandler() {
    return null;
  }

  public @Nullable EditEdgeHandler<T> getEditEdgeHandler() {
    // Returning null leaves edges without an edit handler; subclasses override this to make edges
    // editable.
    return null;
  }

  /**
   * @return custom graph layouter, or null
   */
  public @Nullable Layouter getCustomLayouter(GraphSettings settings, Project project) {
    return null;
  }

  public boolean useDefaultLayouter() {
    // False by default, so callers may fall back to the layouter from getCustomLayouter before the
    // default one.
    return false;
  }

  /**
   * Enables labeling for edges to draw a label instead of label renderers
   * @return whether edges are to be labeled
   */
  public boolean doEdgeLabeling() {
    // True means edges get drawn labels rather than label renderers; override to return false to
    // keep renderers.
    return true;
  }

  /**
   * @return node highlighter, or null
   */
  public @Nullable UmlNodeHighlighter<T> getNodeHighlighter() {
    return null;
  }

  /**
   * May add here any custom {@link AnAction} to be attached to {@code DiagramBuilder}'s toolbar or context menu.
   * @return list of actions
   */
  public @NotNull List<AnAction> getExtraActions() {
    // The empty list is a fixed instance, so subclasses must return their own list to add actions.
    return Collections.emptyList();
  }

  /**
   * May add here custom settings groups related to this diagram
   * @return settings groups
   */
  public DiagramConfigGroup @NotNull [] getAdditionalDiagramSettings() {
    return DiagramConfigGroup.EMPTY;
  }

  /**
   * @return the action to accept an adhoc user input to add a node to a diagram.
   */
  public @Nullable AnAction getAddElementHandler() {
    return null;
  }

  /**
   * By default turned off.
   * @return true if expand/collapse actions should be populated in toolbar
   */
  public boolean isExpandCollapseActionsImplemented() {
    return false;
  }


  /**
   * @return true to provide editor actions {OpenEditor+OpenSource} for nodes having their source elem. bound
   */
  public boolean isSourceActionsImplemented() {
    return true;
  }

  public boolean isDeleteActionImplemented() {
    // True by default, so the delete action is offered unless a subclass opts out.
    return true;
  }

  /**
   * @return animation option for graph zooming
   */
  public boolean isZoomAnimationsEnabled() {
    // Off in the base class; CommonDiagramExtras turns zoom animation on.
    return false;
  }

  /**
   * Use this method to provide specific diagram file name to use when doing 'Save as' for the graph.
   * @return suggested diagram file name, or null
   */
  public @Nullable String suggestDiagramFileName(T element) {
    return null;
  }


  /**
   * Create renderer component (<u>container</u>) for a diagram node
   *
   * @see DiagramNodeContainer
   * @param node node with visual properties assigned
   * @param builder diagram builder
   * @return component (container) for a diagram node
   */
  public @NotNull JComponent createNodeComponent(@NotNull final DiagramNode<T> node,
                                                 @NotNull final DiagramBuilder builder,
                                                 @NotNull NodeRealizer nodeRealizer,
                                                 @NotNull final JPanel wrapper) {
    // The wrapper argument is unused here; subclasses may style it, as createLabelNode does with
    // borders and background.
    return new DiagramNodeContainer(node, builder, nodeRealizer);
  }

  /** @deprecated use {@link #createNodeComponent(DiagramNode, DiagramBuilder, NodeRealizer, JPanel)} */
  @Deprecated
  public @NotNull JComponent createNodeComponent(@NotNull final DiagramNode<T> node,
                                                 @NotNull final DiagramBuilder builder,
                                                 @NotNull Point basePoint,
                                                 @NotNull final JPanel wrapper) {
    // Kept for callers that place nodes by a base point instead of a NodeRealizer.
    return new DiagramNodeContainer(node, builder, basePoint);
  }
}
