/*
 * An application-level service that picks edge colors for diff diagrams from the builder's color
 * scheme. It compares the edge's relationship by identity against ChangeTracker constants.
 * Objects.requireNonNull throws a NullPointerException if the scheme has no color for the chosen
 * key.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.ChangeTracker;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramColorManagerBase;
import com.intellij.diagram.DiagramColors;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.colors.EditorColorsScheme;

import java.awt.Color;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.APP)
public final class DiffUmlColorManager extends DiagramColorManagerBase {

  @Override
  public @NotNull Color getEdgeColor(@NotNull DiagramBuilder builder, @NotNull DiagramEdge edge) {
    final EditorColorsScheme scheme = builder.getColorScheme();
    final DiagramRelationshipInfo relationship = edge.getRelationship();
    if (relationship == ChangeTracker.INNER) {
      return Objects.requireNonNull(scheme.getColor(DiagramColors.INNER_EDGE));
    }

    // Added extends and added implements relationships share the realization edge color.
    if (relationship == ChangeTracker.EXTENDS_ADDED || relationship == ChangeTracker.IMPLEMENTS_ADDED) {
      return Objects.requireNonNull(scheme.getColor(DiagramColors.REALIZATION_EDGE));
    }

    // Covers every other relationship, including a null one.
    return Objects.requireNonNull(scheme.getColor(DiagramColors.DEFAULT_EDGE));
  }
}
