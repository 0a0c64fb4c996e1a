/*
 * Models one module-diagram dependency edge between two nodes, always of kind DEPENDENCY, and maps
 * it back to the project model. The instance findOrderEntry reads both nodes' items and passes
 * them to the static overload. That overload scans the source module's order entries for the first
 * one naming the target module or library.
 */
package com.intellij.uml.java.project;

import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramRelationships;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dependency of a module on a module or a library.
 */
public final class ModulesUmlEdge extends DiagramEdgeBase<ModuleItem> {
  public ModulesUmlEdge(@NotNull ModulesUmlNode source, @NotNull ModulesUmlNode target) {
    super(source, target, DiagramRelationships.DEPENDENCY);
  }

  /**
   * The source module's dependency entry this edge stands for, or null if the source is not a module.
   */
  public @Nullable OrderEntry findOrderEntry() {
    return findOrderEntry(getSource().getIdentifyingElement(), getTarget().getIdentifyingElement());
  }

  /**
   * Returns null when the source is not a module or when no entry matches. Matching compares
   * module and library objects by identity (==). For example, if module A has the entries [library
   * X, module B] and the target is B, the second entry is returned.
   */
  static @Nullable OrderEntry findOrderEntry(@NotNull ModuleItem source, @NotNull ModuleItem target) {
    Module module = source.isModule() ? source.getModule() : null;
    if (module == null) return null;
    for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
      if (target.isModule() && entry instanceof ModuleOrderEntry && ((ModuleOrderEntry)entry).getModule() == target.getModule()) {
        return entry;
      }
      if (target.isLibrary() && entry instanceof LibraryOrderEntry && ((LibraryOrderEntry)entry).getLibrary() == target.getLibrary()) {
        return entry;
      }
    }
    return null;
  }
}
