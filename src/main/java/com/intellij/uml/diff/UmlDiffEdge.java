package com.intellij.uml.diff;

import com.intellij.diagram.ChangeTracker;
import com.intellij.diagram.DiagramEdgeBase;

import org.jetbrains.annotations.NotNull;

/**
 * A relationship a change added between two nodes of a diff diagram.
 */
final class UmlDiffEdge extends DiagramEdgeBase<UmlDiffElement> {
  UmlDiffEdge(@NotNull UmlDiffNode source, @NotNull UmlDiffNode target, @NotNull ChangeTracker.RelationshipInfo info) {
    super(source, target, info.relationship);
  }
}
