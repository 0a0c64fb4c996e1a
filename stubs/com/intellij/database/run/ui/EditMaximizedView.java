// Stand-in for the data-grid plug-in's maximized value editor of a grid, and the side of the grid it is shown on.
package com.intellij.database.run.ui;

import org.jetbrains.annotations.NotNull;

public class EditMaximizedView {
  private volatile String mySide = "BOTTOM";

  public @NotNull String getSide() {
    return mySide;
  }

  public void setSide(@NotNull String side) {
    mySide = side;
  }
}
