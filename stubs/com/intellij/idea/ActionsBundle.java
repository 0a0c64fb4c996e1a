// Stand-in for the host platform's ActionsBundle: texts of the platform's actions; the stand-in has none, so a key comes back as itself.
package com.intellij.idea;

import org.jetbrains.annotations.NotNull;

public final class ActionsBundle {
  private ActionsBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return key;
  }
}
