// Stand-in for the host platform's InlayProperties: where and how a new inlay is placed.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

/**
 * Collects inlay settings fluently, but only the priority can be read back here.
 */
public final class InlayProperties {
  private boolean myRelatesToPrecedingText;
  private boolean myShowAbove;
  private boolean myShowWhenFolded;
  private int myPriority;

  public @NotNull InlayProperties relatesToPrecedingText(boolean value) {
    myRelatesToPrecedingText = value;
    return this;
  }

  public @NotNull InlayProperties showAbove(boolean value) {
    myShowAbove = value;
    return this;
  }

  public @NotNull InlayProperties showWhenFolded(boolean value) {
    myShowWhenFolded = value;
    return this;
  }

  public @NotNull InlayProperties priority(int value) {
    myPriority = value;
    return this;
  }




  public int getPriority() {
    return myPriority;
  }
}
