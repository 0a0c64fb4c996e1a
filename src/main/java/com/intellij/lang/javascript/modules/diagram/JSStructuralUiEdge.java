/*
 * A dependency edge between two diagram nodes, with a tooltip and an optional colour. The model
 * builds each edge with the specifiers of one importing and imported pair joined by commas as the
 * tooltip, and with a null colour.
 */
package com.intellij.lang.javascript.modules.diagram;

import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramRelationships;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An import of one module by another; the tooltip names the module specifiers the imports write.
 */
final class JSStructuralUiEdge extends DiagramEdgeBase<JSStructuralDiagramItem> {
  @NotNull
  private final String myTooltip;

  @Nullable
  private final Color myColor;

  JSStructuralUiEdge(@NotNull JSStructuralUiNode source, @NotNull JSStructuralUiNode target, @NotNull String tooltip,
                     @Nullable Color color) {
    super(source, target, DiagramRelationships.DEPENDENCY);
    myTooltip = tooltip;
    myColor = color;
  }

  @NotNull
  public String getTooltip() {
    return myTooltip;
  }

  @Nullable
  public Color getColor() {
    return myColor;
  }
}
