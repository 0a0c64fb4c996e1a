package com.intellij.diagram.presentation;

/**
 * How the line of an edge is drawn.
 */
public enum DiagramLineType {
  SOLID, DASHED, DOTTED, DASHED_DOTTED
}
