/*
 * Lists a module's direct dependencies from its order entries. Dependent modules become module
 * items, and libraries become library items that remember the module they were found in.
 */
package com.intellij.uml.java.project;

import com.intellij.diagram.DiagramElementsProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.uml.utils.DiagramBundle;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * The direct dependencies (modules and libraries) of a module, offered to add to the diagram.
 */
public final class ModuleDependenciesProvider implements DiagramElementsProvider<ModuleItem> {
  @Override
  public ModuleItem @NotNull [] getElements(ModuleItem element, @NotNull Project project) {
    List<ModuleItem> result = new ArrayList<>();
    // A null element or a library item has no dependencies to list, so the result is empty.
    if (element != null && element.isModule()) {
      for (OrderEntry entry : ModuleRootManager.getInstance(element.getModule()).getOrderEntries()) {
        // Module entries whose module can't be resolved are skipped. Other entry kinds, such as
        // the SDK or source folders, add nothing.
        if (entry instanceof ModuleOrderEntry && ((ModuleOrderEntry)entry).getModule() != null) {
          result.add(new ModuleItem(((ModuleOrderEntry)entry).getModule()));
        }
        else if (entry instanceof LibraryOrderEntry) {
          result.add(new ModuleItem(element.getModule(), ((LibraryOrderEntry)entry).getLibrary(), project));
        }
      }
    }
    // Items keep the order of the module's order entries.
    return result.toArray(new ModuleItem[0]);
  }

  @Override
  public @Nls @NotNull String getName() {
    return DiagramBundle.message("modules.diagram.dependencies");
  }
}
