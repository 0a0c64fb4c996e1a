// Stand-in for the host platform's ScaleContext: the scale to paint at; always 1 here (no HiDPI scaling).
package com.intellij.ui.scale;

import org.jetbrains.annotations.NotNull;

public final class ScaleContext {
  private ScaleContext() {
  }

  public static @NotNull ScaleContext create() {
    return new ScaleContext();
  }

  public double getScale() {
    return 1.0;
  }
}
