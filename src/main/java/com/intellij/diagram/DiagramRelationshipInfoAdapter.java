/*
 * Holds how one kind of edge looks, as fixed values set once in the constructor and only read
 * afterwards. The type string names the relationship, and toString prints it. Only the upper
 * centre label can be given; the other five label getters return null. The width is fixed at 1.
 * ColoredLabel adds an optional colour to a label's text.
 */
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;

import java.awt.Color;
import java.awt.Shape;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A relationship given by its values: line type, arrows and labels; every label is absent unless passed.
 */
public class DiagramRelationshipInfoAdapter implements DiagramRelationshipInfo {
  private final @NotNull String myType;
  private final @NotNull DiagramLineType myLineType;
  private final int myWidth;
  private final @Nullable Shape myStartArrow;
  private final @Nullable Shape myEndArrow;
  private final @Nullable Label myUpperCenterLabel;

  /**
   * Gives a solid line with no arrows and no label.
   */
  public DiagramRelationshipInfoAdapter(@NotNull String type) {
    this(type, DiagramLineType.SOLID, null, null, null);
  }

  public DiagramRelationshipInfoAdapter(@NotNull String type,
                                        @NotNull DiagramLineType lineType,
                                        @Nullable Shape startArrow,
                                        @Nullable Shape endArrow,
                                        @Nullable @Nls String label) {
    myType = type;
    myLineType = lineType;
    // Width is not a constructor parameter, so every instance reports 1.
    myWidth = 1;
    myStartArrow = startArrow;
    myEndArrow = endArrow;
    // A null text gives no label at all rather than a Label around null, so getUpperCenterLabel
    // then returns null.
    myUpperCenterLabel = label == null ? null : new Label(label);
  }

  public @NotNull String getType() {
    return myType;
  }

  @Override
  public @NotNull DiagramLineType getLineType() {
    return myLineType;
  }

  @Override
  public int getWidth() {
    return myWidth;
  }

  @Override
  public @Nullable Shape getStartArrow() {
    return myStartArrow;
  }

  @Override
  public @Nullable Shape getEndArrow() {
    return myEndArrow;
  }

  @Override
  public @Nullable Label getUpperSourceLabel() {
    return null;
  }

  @Override
  public @Nullable Label getBottomSourceLabel() {
    return null;
  }

  @Override
  public @Nullable Label getUpperCenterLabel() {
    return myUpperCenterLabel;
  }

  @Override
  public @Nullable Label getBottomCenterLabel() {
    return null;
  }

  @Override
  public @Nullable Label getUpperTargetLabel() {
    return null;
  }

  @Override
  public @Nullable Label getBottomTargetLabel() {
    return null;
  }

  @Override
  public String toString() {
    // Gives the type string, e.g. "DEPENDENCY" for DiagramRelationships.DEPENDENCY.
    return myType;
  }

  /**
   * A label drawn in its own colour.
   */
  public static class ColoredLabel extends Label {
    /**
     * Null when the label has no colour of its own.
     */
    private final @Nullable Color myColor;

    public ColoredLabel(@NotNull @Nls String text, @Nullable Color color) {
      super(text);
      myColor = color;
    }

    public @Nullable Color getColor() {
      return myColor;
    }
  }
}
