/*
 * A node action, available on every node, that scans all project modules. It adds to the diagram
 * each module with an order entry naming the selected module or library. Matching compares module
 * or library objects by identity, the same test that ModulesUmlEdge.findOrderEntry uses.
 */
package com.intellij.uml.java.project.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.actions.DiagramDefaultAddElementAction;
import com.intellij.diagram.actions.DiagramNodeIntentionAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.uml.java.project.ModuleItem;
import com.intellij.uml.utils.DiagramBundle;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Adds the modules that depend on the selected module or library to the diagram.
 */
public final class ShowModuleUsagesAction extends DiagramNodeIntentionAction<ModuleItem> {
  @Override
  public boolean isAvailable(@NotNull DiagramNode<ModuleItem> node, @NotNull DiagramBuilder builder) {
    return true;
  }

  @Override
  public void invoke(@NotNull DiagramNode<ModuleItem> node, @NotNull DiagramBuilder builder) {
    ModuleItem item = node.getIdentifyingElement();
    List<Object> dependents = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(builder.getProject()).getModules()) {
      for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
        // True when the entry points at the selected item, for example when library X is selected
        // and one of module A's entries is a LibraryOrderEntry whose library is X.
        boolean usesItem = item.isModule() && entry instanceof ModuleOrderEntry && ((ModuleOrderEntry)entry).getModule() == item.getModule()
                           || item.isLibrary() && entry instanceof LibraryOrderEntry && ((LibraryOrderEntry)entry).getLibrary() == item.getLibrary();
        if (usesItem) {
          dependents.add(new ModuleItem(module));
          // One matching entry is enough; the break keeps a module from being added twice when
          // several of its entries name the item.
          break;
        }
      }
    }
    // With no dependents, addElements is not called and the diagram is left as it is.
    if (!dependents.isEmpty()) {
      DiagramDefaultAddElementAction.addElements(builder, dependents);
    }
  }

  @Override
  public @Nls @NotNull String getActionName() {
    return DiagramBundle.message("modules.diagram.show.usages");
  }
}
