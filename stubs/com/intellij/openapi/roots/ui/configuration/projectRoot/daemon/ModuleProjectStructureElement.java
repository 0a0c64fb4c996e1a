// Stand-in for the host platform's ModuleProjectStructureElement: a module as an element of the project structure.
package com.intellij.openapi.roots.ui.configuration.projectRoot.daemon;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ui.configuration.projectRoot.StructureConfigurableContext;

import org.jetbrains.annotations.NotNull;

public class ModuleProjectStructureElement extends ProjectStructureElement {
  private final Module myModule;

  public ModuleProjectStructureElement(@NotNull StructureConfigurableContext context, @NotNull Module module) {
    super(context);
    myModule = module;
  }
}
