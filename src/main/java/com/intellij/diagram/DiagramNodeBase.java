/*
 * Base node implementation that keeps its provider, an optional builder, a mutable label list and
 * a lazily computed qualified name. A node created from a provider alone looks up its builder
 * later in its own user data under GRAPH_BUILDER, and both title computation and navigation depend
 * on that builder. Navigation makes the node's graph node the only selection and animates the view
 * onto it. Equality and hashing go through DiagramNodeIdentity, so nodes of the same class with
 * equal identities match in sets and maps.
 */
package com.intellij.diagram;

import com.intellij.diagram.state.DiagramNodeIdentity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.services.GraphAnimationService;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.NodeLabel;
import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.pom.Navigatable;
import com.intellij.ui.SimpleColoredText;
import com.intellij.util.concurrency.annotations.RequiresEdt;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DiagramNodeBase<T> extends UserDataHolderBase implements DiagramNode<T>, Navigatable {
  private final @NotNull DiagramProvider<T> myProvider;
  private final @Nullable DiagramBuilder myBuilder;
  private final @NotNull List<NodeLabel> myLabels = new ArrayList<>();
  /**
   * Computed on the first getFQN call and cached, including a null result, so later changes that
   * would alter computeFQN are not seen.
   */
  private final @NotNull NullableLazyValue<String> myQualifiedName = NullableLazyValue.lazyNullable(this::computeFQN);

  public DiagramNodeBase(final @NotNull DiagramBuilder builder) {
    // Unchecked cast: the builder's provider is taken to handle elements of type T.
    myProvider = (DiagramProvider<T>)builder.getProvider();
    myBuilder = builder;
  }

  public DiagramNodeBase(final @NotNull DiagramProvider<T> provider) {
    myProvider = provider;
    myBuilder = null;
  }

  @Override
  public final @NotNull DiagramProvider<T> getProvider() {
    return myProvider;
  }

  @Nullable
  protected DiagramBuilder getBuilder() {
    // The builder passed to the constructor takes precedence; otherwise the GRAPH_BUILDER user
    // data is used, which may also be absent.
    return myBuilder != null ? myBuilder : getUserData(DiagramDataKeys.GRAPH_BUILDER);
  }

  @RequiresEdt
  @Override
  public @NotNull List<NodeLabel> getLabels() {
    // Returns the live list rather than a copy, so callers may change labels, but only on the
    // event dispatch thread, which this assertion enforces.
    ApplicationManager.getApplication().assertIsDispatchThread();
    return myLabels;
  }

  @ApiStatus.Internal
  protected @Nullable String getFQN() {
    return myQualifiedName.getValue();
  }

  protected @Nullable String computeFQN() {
    return getProvider().getVfsResolver().getQualifiedName(getIdentifyingElement());
  }

  @Override
  public @Nullable SimpleColoredText getPresentableTitle() {
    return computePresentableTitle();
  }

  protected @Nullable SimpleColoredText computePresentableTitle() {
    DiagramBuilder builder = getBuilder();
    // Without a builder, falls back to the interface default, which uses the builder-less title.
    if (builder == null) return DiagramNode.super.getPresentableTitle();
    return getProvider().getElementManager().getPresentableElementTitle(getIdentifyingElement(), builder);
  }

  @Override
  public void navigate(boolean requestFocus) {
    DiagramBuilder builder = getBuilder();
    // Does nothing if no builder is known or if the builder has no graph node for this node.
    if (builder == null) return;

    Node node = builder.getNode(this);
    if (node == null) return;

    Graph2D graph = builder.getGraph();
    // Clearing the selection first leaves this node as the only one selected.
    graph.unselectAll();
    graph.setSelected(node, true);

    GraphAnimationService.getInstance()
      .focusViewOnNodes(builder.getGraphBuilder(), List.of(node), true);
  }

  @Override
  public boolean canNavigate() {
    return true;
  }

  @Override
  public boolean canNavigateToSource() {
    return false;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    // Requires the exact same runtime class, so a subclass instance never equals a base-class
    // instance even when their identities are equal.
    if (obj == null || getClass() != obj.getClass()) return false;

    DiagramNodeBase<?> that = (DiagramNodeBase<?>)obj;
    return DiagramNodeIdentity.of(this).equals(DiagramNodeIdentity.of(that));
  }

  @Override
  public int hashCode() {
    return DiagramNodeIdentity.of(this).hashCode();
  }

  @Override
  public String toString() {
    // May return null, because getTooltip is nullable.
    return getTooltip();
  }
}
