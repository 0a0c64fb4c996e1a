package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells how two diagram elements are related, and which relationship categories can be switched.
 */
public interface DiagramRelationshipManager<T> {
  /**
   * For providers whose elements are never related.
   */
  DiagramRelationshipManager<?> NO_RELATIONSHIP_MANAGER = (current, dependency, dependencyCategory) -> null;

  @Nullable
  DiagramRelationshipInfo getDependencyInfo(T current, T dependency, DiagramCategory dependencyCategory);

  default DiagramCategory @NotNull [] getContentCategories() {
    return DiagramCategory.EMPTY_ARRAY;
  }
}
