/*
 * Tells the diagram framework which module a module diagram starts from, which objects count as
 * nodes (ModuleItem only) and how items are labelled. Title and tooltip are both the item's name,
 * and a null item gives null.
 */
package com.intellij.uml.java.project;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the module of the data context to start a module diagram from.
 */
public final class ModulesUmlElementManager extends AbstractDiagramElementManager<ModuleItem> {
  @Override
  public @Nullable ModuleItem findInDataContext(@NotNull DataContext context) {
    // MODULE_CONTEXT takes precedence; MODULE is read only when no module context is present, and
    // with neither the result is null.
    Module module = LangDataKeys.MODULE_CONTEXT.getData(context);
    if (module == null) module = PlatformCoreDataKeys.MODULE.getData(context);
    return module == null ? null : new ModuleItem(module);
  }

  @Override
  public boolean isAcceptableAsNode(@Nullable Object element) {
    return element instanceof ModuleItem;
  }

  @Override
  public @Nls @Nullable String getElementTitle(ModuleItem element) {
    return element == null ? null : element.getName();
  }

  @Override
  public @Nls @Nullable String getNodeTooltip(ModuleItem element) {
    return element == null ? null : element.getName();
  }
}
