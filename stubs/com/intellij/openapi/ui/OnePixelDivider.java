// Stand-in for the host platform's OnePixelDivider: the one-pixel line between panels, here only its colour.
package com.intellij.openapi.ui;

import java.awt.Color;

public class OnePixelDivider {
  public static final Color BACKGROUND = new Color(0xD1D1D1);
}
