package com.intellij.uml.presentation;

import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A presentation that can single out some nodes (for example the nodes of a path or of a cycle) while the others are
 * shown dimmed.
 */
public class DiagramSelectionModePresentationModelImpl extends DiagramPresentationModelImpl {
  private final @NotNull Set<DiagramNode<?>> myHighlightedNodes = new LinkedHashSet<>();

  public DiagramSelectionModePresentationModelImpl(@NotNull Graph2D graph, @NotNull Project project, @NotNull DiagramProvider<?> provider) {
    super(graph, project, provider);
  }

  /**
   * Singles out the nodes; an empty collection ends the selection mode.
   */
  public void setHighlightedNodes(@NotNull Collection<? extends DiagramNode<?>> nodes) {
    myHighlightedNodes.clear();
    myHighlightedNodes.addAll(nodes);
    update();
  }

  public @NotNull Set<DiagramNode<?>> getHighlightedNodes() {
    return Collections.unmodifiableSet(myHighlightedNodes);
  }

  public boolean isInSelectionMode() {
    return !myHighlightedNodes.isEmpty();
  }
}
