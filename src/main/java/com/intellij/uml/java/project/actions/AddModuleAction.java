/*
 * Offers the project's modules that are not yet on the diagram as candidates to add, each labelled
 * by its name. Candidates keep the order ModuleManager returns, and libraries are never offered.
 */
package com.intellij.uml.java.project.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.actions.DiagramAddElementAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.uml.java.project.ModuleItem;
import com.intellij.uml.utils.DiagramBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Adds a module of the project that the module diagram does not show yet.
 */
public final class AddModuleAction extends DiagramAddElementAction {
  @Override
  protected @NotNull List<Object> getCandidates(@NotNull DiagramBuilder builder) {
    // Holds the identifying elements of every node now shown. contains uses equals, so a fresh
    // ModuleItem below counts as shown only when it equals the element of an existing node.
    Set<Object> shown = builder.getDataModel().getNodes().stream().map(DiagramNode::getIdentifyingElement).collect(Collectors.toSet());
    List<Object> result = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(builder.getProject()).getModules()) {
      ModuleItem item = new ModuleItem(module);
      if (!shown.contains(item)) result.add(item);
    }
    return result;
  }

  @Override
  protected @Nls @NotNull String getCandidateText(@NotNull Object element) {
    // The cast holds because getCandidates returns only ModuleItem objects.
    return ((ModuleItem)element).getName();
  }

  @Override
  public @Nls @NotNull String getActionName() {
    return DiagramBundle.message("modules.diagram.add.module");
  }
}
