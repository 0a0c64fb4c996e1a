/*
 * Declares the colour keys diagrams look up in the colour scheme. Each is registered under a fixed
 * string name with a default colour, used when the scheme defines none. The scheme finds a colour
 * by that name, so renaming a key stops customized values saved under the old name from applying.
 */
package com.intellij.diagram;

import com.intellij.openapi.editor.colors.ColorKey;

import java.awt.Color;

/**
 * The colour keys of diagrams, each with its light-theme default.
 */
public interface DiagramColors {
  /**
   * The colour DiagramColorManagerBase uses for any edge, unless an override of getEdgeColorKey
   * picks another key.
   */
  ColorKey DEFAULT_EDGE = ColorKey.createColorKey("DIAGRAM_DEFAULT_EDGE", new Color(0x6B6B6B));
  ColorKey GENERALIZATION_EDGE = ColorKey.createColorKey("DIAGRAM_GENERALIZATION_EDGE", new Color(0x3A6EB5));
  ColorKey REALIZATION_EDGE = ColorKey.createColorKey("DIAGRAM_REALIZATION_EDGE", new Color(0x3E8E41));
  ColorKey INNER_EDGE = ColorKey.createColorKey("DIAGRAM_INNER_EDGE", new Color(0x9B59B6));
  ColorKey NODE_HEADER = ColorKey.createColorKey("DIAGRAM_NODE_HEADER", new Color(0xE8EEF7));
  ColorKey NODE_BACKGROUND = ColorKey.createColorKey("DIAGRAM_NODE_BACKGROUND", new Color(0xFFFFFF));
  ColorKey NODE_BORDER = ColorKey.createColorKey("DIAGRAM_NODE_BORDER", new Color(0x9A9A9A));
  ColorKey SELECTED_NODE_BORDER = ColorKey.createColorKey("DIAGRAM_SELECTED_NODE_BORDER", new Color(0x2675BF));
}
