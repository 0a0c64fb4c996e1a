package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

/**
 * Says which nodes an edge drawn by the user may start and end at.
 */
public interface DiagramEdgeCreationPolicy<T> {
  boolean acceptSource(@NotNull DiagramNode<T> source);

  boolean acceptTarget(@NotNull DiagramNode<T> target);
}
