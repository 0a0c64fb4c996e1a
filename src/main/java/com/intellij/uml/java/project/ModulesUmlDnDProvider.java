/*
 * Turns dragged modules of the same project into module items; anything else is refused.
 */
package com.intellij.uml.java.project;

import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Modules dropped onto the module diagram (from the project view) become nodes.
 */
public final class ModulesUmlDnDProvider implements DiagramDnDProvider<ModuleItem> {
  @Override
  public boolean isAcceptedForDnD(Object o, @NotNull Project project) {
    // A module from another project is refused.
    return o instanceof Module && ((Module)o).getProject() == project;
  }

  @Override
  public ModuleItem @NotNull [] wrapToModelObject(Object o, @NotNull Project project) {
    // Anything that isn't a module wraps to an empty array, so nothing is added.
    return o instanceof Module ? new ModuleItem[]{new ModuleItem((Module)o)} : new ModuleItem[0];
  }
}
