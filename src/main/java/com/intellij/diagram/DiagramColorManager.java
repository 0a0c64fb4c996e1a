/*
 * Colours and fonts for drawing a diagram: node header, background and border colours, header and
 * body fonts, and edge colours with an optional colour key. Every method but getNodeBodyFont takes
 * the builder, so answers can depend on its colour scheme.
 */
package com.intellij.diagram;

import com.intellij.openapi.editor.colors.ColorKey;

import java.awt.Color;
import java.awt.Font;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the colours and fonts of a diagram's nodes and edges.
 */
public interface DiagramColorManager {
  @NotNull
  Color getNodeHeaderBackground(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node, @Nullable Object element);

  @NotNull
  Color getNodeBackground(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node, @Nullable Object element, boolean selected);

  /**
   * Unlike the other node methods, the node may be null here, so implementations must give a
   * border colour without one.
   */
  @NotNull
  Color getNodeBorderColor(@NotNull DiagramBuilder builder, @Nullable DiagramNode<?> node, boolean selected);

  @NotNull
  Font getNodeHeaderFont(@NotNull DiagramBuilder builder);

  @NotNull
  Font getNodeBodyFont();

  @NotNull
  Color getEdgeColor(@NotNull DiagramBuilder builder, @NotNull DiagramEdge<?> edge);

  @Nullable
  ColorKey getEdgeColorKey(@NotNull DiagramBuilder builder, @NotNull DiagramEdge<?> edge);
}
