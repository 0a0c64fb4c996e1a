// Stand-in for the host platform's JBPoint: a point in scaled pixels (the stand-in does not scale).
package com.intellij.util.ui;

import java.awt.Point;

public class JBPoint extends Point {
  public JBPoint(int x, int y) {
    super(x, y);
  }
}
