/*
 * An application-level service that converts between module items and the names stored for diagram
 * files. A module maps to its name, and a name maps back to the module of that name in the given
 * project, or to null if no module has it.
 */
package com.intellij.uml.java.project;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A module diagram's file is named after its module.
 */
@Service(Service.Level.APP)
public final class ModulesUmlVfsResolver implements DiagramVfsResolver<ModuleItem> {
  @Override
  public @Nullable String getQualifiedName(@Nullable ModuleItem item) {
    // Libraries give null, so only module items get a stored name that resolveElementByFQN can
    // turn back into an item.
    return item == null || !item.isModule() ? null : item.getName();
  }

  @Override
  public @Nullable ModuleItem resolveElementByFQN(@NotNull String fqn, @NotNull Project project) {
    Module module = ModuleManager.getInstance(project).findModuleByName(fqn);
    return module == null ? null : new ModuleItem(module);
  }
}
