// Stand-in for the host platform's PaintUtil: painting helpers.
package com.intellij.ui.paint;

public final class PaintUtil {
  private PaintUtil() {
  }

  public enum RoundingMode {
    FLOOR, CEIL, ROUND;

    public int round(double value) {
      return switch (this) {
        case FLOOR -> (int)Math.floor(value);
        case CEIL -> (int)Math.ceil(value);
        case ROUND -> (int)Math.round(value);
      };
    }
  }
}
