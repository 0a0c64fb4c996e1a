/*
 * An application-level service that gives diff diagrams a single content category, "details",
 * shown with the structure tool window icon. isInCategory answers true for every element, item,
 * category and builder, so all node content falls into that one category.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.AbstractDiagramNodeContentManager;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramCategory;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.components.Service;
import com.intellij.uml.utils.DiagramBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.APP)
public final class DiffUmlCategoryManager extends AbstractDiagramNodeContentManager {
  /**
   * Single shared array; getContentCategories returns this same instance without copying it.
   */
  private static final DiagramCategory @NotNull [] CATEGORIES = new DiagramCategory[]{
    new DiagramCategory(DiagramBundle.messagePointer("category.name.details"), AllIcons.Toolwindows.ToolWindowStructure, true),
  };

  @Override
  public boolean isInCategory(@Nullable Object nodeElement,
                              @Nullable Object item,
                              final @NotNull DiagramCategory category,
                              @Nullable DiagramBuilder builder) {
    return true;
  }

  @Override
  @SuppressWarnings("ConstantConditions")
  public DiagramCategory @NotNull [] getContentCategories() {
    return CATEGORIES;
  }
}
