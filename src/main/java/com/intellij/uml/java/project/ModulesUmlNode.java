/*
 * Wraps a ModuleItem as a diagram node: the item is the node's identity and its name is the
 * tooltip.
 */
package com.intellij.uml.java.project;

import com.intellij.diagram.DiagramNodeBase;
import com.intellij.diagram.DiagramProvider;
import com.intellij.icons.AllIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * A module or library box of the module diagram.
 */
public final class ModulesUmlNode extends DiagramNodeBase<ModuleItem> {
  private final @NotNull ModuleItem myItem;

  public ModulesUmlNode(@NotNull ModuleItem item, @NotNull DiagramProvider<ModuleItem> provider) {
    super(provider);
    myItem = item;
  }

  @Override
  public @NotNull ModuleItem getIdentifyingElement() {
    return myItem;
  }

  @Override
  public @NotNull String getTooltip() {
    return myItem.getName();
  }

  @Override
  public Icon getIcon() {
    // Library items get the library icon; every other item gets the module icon.
    return myItem.isLibrary() ? AllIcons.Nodes.PpLib : AllIcons.Nodes.Module;
  }
}
