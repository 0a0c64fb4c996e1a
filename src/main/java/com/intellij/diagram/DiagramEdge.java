package com.intellij.diagram;

import com.intellij.openapi.util.UserDataHolder;

import java.awt.Color;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An edge of the diagram model: a relationship between two nodes.
 */
public interface DiagramEdge<T> extends UserDataHolder {
  @NotNull
  DiagramNode<T> getSource();

  @NotNull
  DiagramNode<T> getTarget();

  @NotNull
  DiagramRelationshipInfo getRelationship();

  @Nullable
  @Nls
  default String getName() {
    return null;
  }

  @Nullable
  default Icon getIcon() {
    return null;
  }

  @Nullable
  default Object getIdentifyingElement() {
    return null;
  }
  /**
   * What the edge starts at within its source node's component, null for the node as a whole.
   */
  @Nullable
  default Object getSourceAnchor() {
    return null;
  }

  @Nullable
  default Object getTargetAnchor() {
    return null;
  }

  /**
   * The colour of the anchors' marks, null for the edge's colour.
   */
  @Nullable
  default Color getAnchorColor() {
    return null;
  }
}
