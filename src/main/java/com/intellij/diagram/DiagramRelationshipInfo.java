package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;

import java.awt.Shape;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How an edge looks: line type and width, the arrow shapes at its ends and up to six labels around it.
 */
public interface DiagramRelationshipInfo {
  @NotNull
  DiagramLineType getLineType();

  int getWidth();

  @Nullable
  Shape getStartArrow();

  @Nullable
  Shape getEndArrow();

  @Nullable
  Label getUpperSourceLabel();

  @Nullable
  Label getBottomSourceLabel();

  @Nullable
  Label getUpperCenterLabel();

  @Nullable
  Label getBottomCenterLabel();

  @Nullable
  Label getUpperTargetLabel();

  @Nullable
  Label getBottomTargetLabel();

  /**
   * A text shown beside an edge.
   */
  class Label {
    private final @NotNull @Nls String myText;

    public Label(@NotNull @Nls String text) {
      myText = text;
    }

    public @NotNull @Nls String getText() {
      return myText;
    }

    @Override
    public String toString() {
      return myText;
    }
  }
}
