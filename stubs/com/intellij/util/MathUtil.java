// Stand-in for the host platform's MathUtil: numeric helpers.
package com.intellij.util;

public final class MathUtil {
  private MathUtil() {
  }

  public static boolean equals(double a, double b, double epsilon) {
    return Math.abs(a - b) < epsilon;
  }

  public static boolean equals(float a, float b, float epsilon) {
    return Math.abs(a - b) < epsilon;
  }

  /**
   * Unlike the platform, which throws when min exceeds max, this checks nothing.
   */
  public static int clamp(int value, int min, int max) {
    return Math.max(min, Math.min(max, value));
  }
}
