// Stand-in for the host platform's FindBundle: the find and replace messages (the key itself where none is given).
package com.intellij.find;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class FindBundle extends DynamicBundle {
  private static final FindBundle INSTANCE = new FindBundle();

  private FindBundle() {
    super("messages.FindBundle");
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
