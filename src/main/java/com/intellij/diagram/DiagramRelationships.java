package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;

/**
 * The common relationships between diagram nodes.
 */
public interface DiagramRelationships {
  DiagramRelationshipInfo DEPENDENCY = new DiagramRelationshipInfoAdapter("DEPENDENCY", DiagramLineType.DASHED, null, null, null);
}
