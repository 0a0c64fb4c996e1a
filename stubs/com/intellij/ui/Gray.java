// Stand-in for the host platform's Gray: shades of gray by level.
package com.intellij.ui;

import java.awt.Color;

/**
 * This stub defines only these levels, while the platform's Gray has a constant for every level
 * from 0 to 255.
 */
public final class Gray extends Color {
  public static final Gray _100 = new Gray(100);
  public static final Gray _190 = new Gray(190);
  public static final Gray _200 = new Gray(200);
  public static final Gray _210 = new Gray(210);
  public static final Gray _220 = new Gray(220);
  public static final Gray _230 = new Gray(230);
  public static final Gray _240 = new Gray(240);
  public static final Gray _250 = new Gray(250);
  public static final Gray _40 = new Gray(40);
  public static final Gray _50 = new Gray(50);
  public static final Gray _58 = new Gray(58);
  public static final Gray _60 = new Gray(60);
  public static final Gray _70 = new Gray(70);
  public static final Gray _80 = new Gray(80);
  public static final Gray _90 = new Gray(90);
  public static final Gray x00 = new Gray(0x00);
  public static final Gray xBF = new Gray(0xBF);

  private Gray(int num) {
    super(num, num, num);
  }
}
