package com.intellij.diagram;

import com.intellij.openapi.project.Project;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * The nodes and edges of a diagram, as graph algorithms read them.
 */
public interface DiagramDataView<T> {
  @NotNull
  Project getProject();

  @NotNull
  Collection<? extends DiagramNode<T>> getNodes();

  @NotNull
  Collection<? extends DiagramEdge<T>> getEdges();
}
