// Stand-in for the host platform's IdeBorderFactory: one-pixel lines on chosen sides (see SideBorder).
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import java.awt.Color;

public final class IdeBorderFactory {
  private IdeBorderFactory() {
  }

  public static @NotNull Border createBorder(@NotNull Color color, int borders) {
    return BorderFactory.createMatteBorder((borders & SideBorder.TOP) != 0 ? 1 : 0, (borders & SideBorder.LEFT) != 0 ? 1 : 0,
                                           (borders & SideBorder.BOTTOM) != 0 ? 1 : 0, (borders & SideBorder.RIGHT) != 0 ? 1 : 0, color);
  }
}
