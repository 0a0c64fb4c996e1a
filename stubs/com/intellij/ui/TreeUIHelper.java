// Stand-in for the host platform's TreeUIHelper: installs typing-to-search on a tree; the stand-in lets Swing's own prefix search work.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTree;

public class TreeUIHelper {
  private static final TreeUIHelper ourInstance = new TreeUIHelper();

  public static @NotNull TreeUIHelper getInstance() {
    return ourInstance;
  }

  public void installTreeSpeedSearch(@NotNull JTree tree) {
  }
}
