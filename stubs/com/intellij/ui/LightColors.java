// Stand-in for the host platform's LightColors: pale background colours.
package com.intellij.ui;

import java.awt.Color;

public final class LightColors {
  public static final Color YELLOW = new JBColor(new Color(0xffffcc), new Color(0x524e32));

  private LightColors() {
  }
}
