// Stand-in for the host platform's DarculaButtonUI: the client property that draws a button as the default one.
package com.intellij.ide.ui.laf.darcula.ui;

public final class DarculaButtonUI {
  public static final String DEFAULT_STYLE_KEY = "JButton.buttonType.default";

  private DarculaButtonUI() {
  }
}
