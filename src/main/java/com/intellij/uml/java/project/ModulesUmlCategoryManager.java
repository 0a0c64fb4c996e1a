package com.intellij.uml.java.project;

import com.intellij.diagram.AbstractDiagramNodeContentManager;
import com.intellij.diagram.DiagramCategory;
import com.intellij.openapi.components.Service;

import org.jetbrains.annotations.NotNull;

/**
 * Module boxes have no items, so there are no categories to switch.
 */
@Service(Service.Level.APP)
public final class ModulesUmlCategoryManager extends AbstractDiagramNodeContentManager {
  @Override
  public DiagramCategory @NotNull [] getContentCategories() {
    return DiagramCategory.EMPTY_ARRAY;
  }
}
