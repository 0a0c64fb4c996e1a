/*
 * Keeps the enabled node-content categories in a concurrent set. The enabled list is made by
 * filtering the subclass's getContentCategories() in that order, so a category that is enabled but
 * not listed there is never returned. It also holds a data model set from outside. isInCategory
 * puts every item in every category unless a subclass overrides it.
 */
package com.intellij.diagram;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the enabled categories; the enabled ones are listed in the order of {@link #getContentCategories()}.
 */
public abstract class AbstractDiagramNodeContentManager implements DiagramNodeContentManager {
  /**
   * A concurrent key set lets toggles and reads come from different threads without an outside
   * lock; enabling twice keeps one entry, and disabling an absent category changes nothing.
   */
  private final @NotNull Set<DiagramCategory> myEnabledCategories = ConcurrentHashMap.newKeySet();
  private volatile @Nullable DiagramDataModel<?> myDataModel;

  @Override
  public DiagramCategory @NotNull [] getEnabledCategories() {
    // Example: content categories [A, B, C] with C and then A enabled give [A, C], the content
    // order and not the order of enabling.
    List<DiagramCategory> enabled = new ArrayList<>();
    for (DiagramCategory category : getContentCategories()) {
      if (isCategoryEnabled(category)) enabled.add(category);
    }
    return enabled.toArray(DiagramCategory.EMPTY_ARRAY);
  }

  @Override
  public boolean isInCategory(@Nullable Object nodeElement, @Nullable Object item, @NotNull DiagramCategory category, @Nullable DiagramBuilder builder) {
    return true;
  }

  @Override
  public boolean isCategoryEnabled(@NotNull DiagramCategory category) {
    return myEnabledCategories.contains(category);
  }

  @Override
  public void setCategoryEnabled(@NotNull DiagramCategory category, boolean enabled) {
    if (enabled) {
      myEnabledCategories.add(category);
    }
    else {
      myEnabledCategories.remove(category);
    }
  }

  public @Nullable DiagramDataModel<?> getDataModel() {
    return myDataModel;
  }

  public void setDataModel(@Nullable DiagramDataModel<?> dataModel) {
    myDataModel = dataModel;
  }
}
