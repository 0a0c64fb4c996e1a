/*
 * A stateless singleton that reports no levels and no current level. It ignores any level it is
 * given and returns null as the level of every element, so nothing is filtered by visibility.
 */
package com.intellij.diagram;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Offers no visibility levels: every item is shown.
 */
public final class EmptyDiagramVisibilityManager implements DiagramVisibilityManager {
  public static final EmptyDiagramVisibilityManager INSTANCE = new EmptyDiagramVisibilityManager();

  /**
   * One shared empty array serves every call; having no slots, it cannot be changed by callers.
   */
  private static final VisibilityLevel[] NO_LEVELS = new VisibilityLevel[0];

  private EmptyDiagramVisibilityManager() {
  }

  @Override
  public VisibilityLevel @NotNull [] getVisibilityLevels() {
    return NO_LEVELS;
  }

  @Override
  public @Nullable VisibilityLevel getCurrentVisibilityLevel() {
    return null;
  }

  /**
   * Does nothing, so getCurrentVisibilityLevel keeps returning null.
   */
  @Override
  public void setCurrentVisibilityLevel(@Nullable VisibilityLevel level) {
  }

  @Override
  public @Nullable VisibilityLevel getVisibilityLevel(@Nullable Object element) {
    return null;
  }

  @Override
  public @NotNull Comparator<VisibilityLevel> getComparator() {
    // Every pair of levels compares as equal.
    return (level1, level2) -> 0;
  }
}
