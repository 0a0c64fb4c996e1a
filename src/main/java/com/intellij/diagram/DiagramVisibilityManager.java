package com.intellij.diagram;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Says which visibility level each node item has and up to which level items are shown.
 */
public interface DiagramVisibilityManager {
  VisibilityLevel @NotNull [] getVisibilityLevels();

  @Nullable
  VisibilityLevel getCurrentVisibilityLevel();

  void setCurrentVisibilityLevel(@Nullable VisibilityLevel level);

  @Nullable
  VisibilityLevel getVisibilityLevel(@Nullable Object element);

  @NotNull
  Comparator<VisibilityLevel> getComparator();
}
