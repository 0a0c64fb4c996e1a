/*
 * Wraps a diagram item as a node of the module diagram. The item is the node's identity, the
 * item's name is its tooltip, and the node has no icon.
 */
package com.intellij.lang.javascript.modules.diagram;

import com.intellij.diagram.DiagramNodeBase;
import com.intellij.diagram.DiagramProvider;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The model builds these items with a null parent, so every node stands for a whole module.
 */
final class JSStructuralUiNode extends DiagramNodeBase<JSStructuralDiagramItem> {
  @NotNull
  private final JSStructuralDiagramItem myItem;

  JSStructuralUiNode(@NotNull JSStructuralDiagramItem item, @NotNull DiagramProvider<JSStructuralDiagramItem> provider) {
    super(provider);
    myItem = item;
  }

  @Override
  public @NotNull JSStructuralDiagramItem getIdentifyingElement() {
    return myItem;
  }

  @Override
  public @Nullable String getTooltip() {
    return myItem.getName();
  }

  @Override
  public @Nullable Icon getIcon() {
    return null;
  }
}
