/*
 * Picks the colours of a chart's nodes. The border colour comes from the global editor colour
 * scheme, using the selected or the plain border key. ColorScheme gives the label foreground and
 * the scheme's node background. Subclasses may override the public methods to choose colours per
 * node.
 */
package com.intellij.diagram.v2.tweaks;

import com.intellij.diagram.DiagramColors;
import com.intellij.diagram.v2.handles.GraphChartHandle;
import com.intellij.openapi.editor.colors.ColorKey;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

/**
 * Colours of a chart's nodes, from the global colour scheme; subclasses choose them per node.
 */
public class GraphChartUIParams<N, E> {
  public @NotNull ColorScheme getColorScheme() {
    return ColorScheme.DEFAULT;
  }

  public @NotNull Color getNodeBorderColor(@NotNull GraphChartHandle<N, E> chart, @NotNull N node, boolean isSelected) {
    // For a selected node this reads SELECTED_NODE_BORDER, otherwise NODE_BORDER.
    return getColor(isSelected ? DiagramColors.SELECTED_NODE_BORDER : DiagramColors.NODE_BORDER);
  }

  private static @NotNull Color getColor(@NotNull ColorKey key) {
    Color color = EditorColorsManager.getInstance().getGlobalScheme().getColor(key);
    // When the global scheme has no colour for the key, the key's default colour is used instead.
    return color != null ? color : key.getDefaultColor();
  }

  public static class ColorScheme {
    public static final ColorScheme DEFAULT = new ColorScheme();

    public @NotNull Color getDefaultForeground() {
      return UIUtil.getLabelForeground();
    }

    public @NotNull Color getDefaultBackground() {
      return getColor(DiagramColors.NODE_BACKGROUND);
    }
  }
}
