// Stand-in for the host platform's AnchoredPoint: a point at an anchor of a component (its top, a corner ...), moved by an offset.
package com.intellij.ui.awt;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.Point;

public class AnchoredPoint extends RelativePoint {
  public enum Anchor {
    TOP, TOP_LEFT, TOP_RIGHT, LEFT, CENTER, RIGHT, BOTTOM_LEFT, BOTTOM, BOTTOM_RIGHT
  }

  public AnchoredPoint(@NotNull Anchor anchor, @NotNull Component component, @NotNull Point offset) {
    super(component, point(anchor, component, offset));
  }

  private static Point point(Anchor anchor, Component component, Point offset) {
    int width = component.getWidth();
    int height = component.getHeight();
    int x = switch (anchor) {
      case TOP_LEFT, LEFT, BOTTOM_LEFT -> 0;
      case TOP, CENTER, BOTTOM -> width / 2;
      case TOP_RIGHT, RIGHT, BOTTOM_RIGHT -> width;
    };
    int y = switch (anchor) {
      case TOP_LEFT, TOP, TOP_RIGHT -> 0;
      case LEFT, CENTER, RIGHT -> height / 2;
      case BOTTOM_LEFT, BOTTOM, BOTTOM_RIGHT -> height;
    };
    return new Point(x + offset.x, y + offset.y);
  }
}
