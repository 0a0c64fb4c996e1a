/*
 * Declares the module diagram's single content category, dependencies, with its icon, and produces
 * no relationship info for any pair of items.
 */
package com.intellij.uml.java.project;

import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.DiagramRelationshipManager;
import com.intellij.openapi.components.Service;
import com.intellij.uml.UmlIcons;
import com.intellij.uml.utils.DiagramBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service
public final class ModulesUmlRelationshipManager implements DiagramRelationshipManager<ModuleItem> {
  private static final DiagramCategory[] CATEGORIES = {
    new DiagramCategory(DiagramBundle.messagePointer("category.name.dependencies"), UmlIcons.Dependencies)
  };

  @Override
  public @Nullable DiagramRelationshipInfo getDependencyInfo(final ModuleItem current, final ModuleItem dependency,
                                                             DiagramCategory dependencyCategory) {
    // Every pair of items gets null, whatever category is passed.
    return null;
  }

  @Override
  public DiagramCategory @NotNull [] getContentCategories() {
    return CATEGORIES;
  }
}
