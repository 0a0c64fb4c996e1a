/*
 * Default colour manager. Each colour is looked up by key in the builder's colour scheme, and the
 * key's default is used when the scheme has none. Node colours ignore the node and element;
 * borders depend only on the selection flag. Fonts come from the label font. getEdgeColor goes
 * through getEdgeColorKey, so a subclass can recolour edges by overriding only that method.
 */
package com.intellij.diagram;

import com.intellij.openapi.editor.colors.ColorKey;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.Font;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes every colour from the builder's colour scheme, falling back to the key's default.
 */
public class DiagramColorManagerBase implements DiagramColorManager {
  /**
   * A scheme without the key gives null, and then the default from DiagramColors is used; for
   * example NODE_BORDER falls back to 0x9A9A9A.
   */
  protected static @NotNull Color getColor(@NotNull DiagramBuilder builder, @NotNull ColorKey key) {
    Color color = builder.getColorScheme().getColor(key);
    return color != null ? color : key.getDefaultColor();
  }

  @Override
  public @NotNull Color getNodeHeaderBackground(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node, @Nullable Object element) {
    return getColor(builder, DiagramColors.NODE_HEADER);
  }

  @Override
  public @NotNull Color getNodeBackground(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node, @Nullable Object element, boolean selected) {
    return getColor(builder, DiagramColors.NODE_BACKGROUND);
  }

  @Override
  public @NotNull Color getNodeBorderColor(@NotNull DiagramBuilder builder, @Nullable DiagramNode<?> node, boolean selected) {
    // Selected nodes get SELECTED_NODE_BORDER and others NODE_BORDER; a null node is fine since
    // only the flag is read.
    return getColor(builder, selected ? DiagramColors.SELECTED_NODE_BORDER : DiagramColors.NODE_BORDER);
  }

  @Override
  public @NotNull Font getNodeHeaderFont(@NotNull DiagramBuilder builder) {
    // deriveFont returns a bold copy and leaves the label font unchanged.
    return UIUtil.getLabelFont().deriveFont(Font.BOLD);
  }

  @Override
  public @NotNull Font getNodeBodyFont() {
    return UIUtil.getLabelFont();
  }

  @Override
  public @NotNull Color getEdgeColor(@NotNull DiagramBuilder builder, @NotNull DiagramEdge<?> edge) {
    ColorKey key = getEdgeColorKey(builder, edge);
    // A null key from an override falls back to DEFAULT_EDGE, so the result is never null.
    return getColor(builder, key != null ? key : DiagramColors.DEFAULT_EDGE);
  }

  @Override
  public @Nullable ColorKey getEdgeColorKey(@NotNull DiagramBuilder builder, @NotNull DiagramEdge<?> edge) {
    return DiagramColors.DEFAULT_EDGE;
  }
}
