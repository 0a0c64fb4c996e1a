// Stand-in for the host platform's LinePainter2D: how a line's stroke lies against its ends.
package com.intellij.ui.paint;

public final class LinePainter2D {
  private LinePainter2D() {
  }

  public enum StrokeType {
    CENTERED,
    INSIDE,
    CENTERED_CAPS_SQUARE,
  }
}
