/*
 * Dashed edge from an annotated node to its note; all note edges share one relationship instance.
 */
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;

import org.jetbrains.annotations.NotNull;

/**
 * The dashed edge between a node and its note.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class DiagramNoteEdge extends DiagramEdgeBase {
  private static final DiagramRelationshipInfo NOTE = new DiagramRelationshipInfoAdapter("NOTE", DiagramLineType.DASHED, null, null, null);

  public DiagramNoteEdge(@NotNull DiagramNode<?> node, @NotNull DiagramNoteNode<?> noteNode) {
    super(node, noteNode, NOTE);
  }
}
