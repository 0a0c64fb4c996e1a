// Stand-in for the host's coverage framework CoverageBundle: the coverage view's messages (the key itself where none is given).
package com.intellij.coverage;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class CoverageBundle extends DynamicBundle {
  private static final CoverageBundle INSTANCE = new CoverageBundle();

  private CoverageBundle() {
    super("messages.CoverageBundle");
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
