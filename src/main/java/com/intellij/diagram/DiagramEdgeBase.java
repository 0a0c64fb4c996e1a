/*
 * Edge whose source, target and relationship are fixed at construction and returned as given, with
 * user data from UserDataHolderBase. Subclasses add only optional details such as a name, an icon
 * or anchors.
 */
package com.intellij.diagram;

import com.intellij.openapi.util.UserDataHolderBase;

import org.jetbrains.annotations.NotNull;

/**
 * An edge holding its source, target and relationship.
 */
public abstract class DiagramEdgeBase<T> extends UserDataHolderBase implements DiagramEdge<T> {
  private final @NotNull DiagramNode<T> mySource;
  private final @NotNull DiagramNode<T> myTarget;
  private final @NotNull DiagramRelationshipInfo myRelationship;

  /**
   * The values are stored as passed; the edge runs from source to target.
   */
  protected DiagramEdgeBase(@NotNull DiagramNode<T> source, @NotNull DiagramNode<T> target, @NotNull DiagramRelationshipInfo relationship) {
    mySource = source;
    myTarget = target;
    myRelationship = relationship;
  }

  @Override
  public @NotNull DiagramNode<T> getSource() {
    return mySource;
  }

  @Override
  public @NotNull DiagramNode<T> getTarget() {
    return myTarget;
  }

  @Override
  public @NotNull DiagramRelationshipInfo getRelationship() {
    return myRelationship;
  }
}
