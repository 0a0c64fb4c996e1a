package com.intellij.diagram.extras;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the highlight colour of a node, if it has one.
 */
public interface UmlNodeHighlighter<T> {
  @Nullable
  Color getHighlightColor(@NotNull DiagramBuilder builder, @NotNull DiagramNode<T> node);
}
