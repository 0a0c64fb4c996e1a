package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sorts the items of a node into categories and keeps which categories are shown.
 */
public interface DiagramNodeContentManager {
  /**
   * For diagrams whose nodes have no items to sort.
   */
  DiagramNodeContentManager NO_CATEGORIES = new AbstractDiagramNodeContentManager() {
    @Override
    public DiagramCategory @NotNull [] getContentCategories() {
      return DiagramCategory.EMPTY_ARRAY;
    }
  };

  DiagramCategory @NotNull [] getContentCategories();

  DiagramCategory @NotNull [] getEnabledCategories();

  boolean isInCategory(@Nullable Object nodeElement, @Nullable Object item, @NotNull DiagramCategory category, @Nullable DiagramBuilder builder);

  boolean isCategoryEnabled(@NotNull DiagramCategory category);

  void setCategoryEnabled(@NotNull DiagramCategory category, boolean enabled);

  default boolean isEditCategoriesSettings() {
    return true;
  }
}
