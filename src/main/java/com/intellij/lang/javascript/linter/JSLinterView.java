package com.intellij.lang.javascript.linter;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A linter's settings page content as its configurable holds it: the component shown, and the resources released
 * when the page goes away.
 */
public abstract class JSLinterView {
  public abstract @NotNull JComponent getComponent();

  /**
   * Releases what the view holds beyond its component; nothing by default.
   */
  public void disposeResources() {
  }
}
