// Stand-in for the host platform's DiffBundle: the diff's own messages (messages/DiffBundle.properties; the key itself
// where none is given).
package com.intellij.openapi.diff;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class DiffBundle extends DynamicBundle {
  private static final DiffBundle INSTANCE = new DiffBundle();

  private DiffBundle() {
    super("messages.DiffBundle");
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
