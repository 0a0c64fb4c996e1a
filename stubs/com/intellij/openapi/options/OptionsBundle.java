// Stand-in for the host platform's OptionsBundle: the texts of settings pages (messages/OptionsBundle.properties).
package com.intellij.openapi.options;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class OptionsBundle {
  private static final DynamicBundle INSTANCE = new DynamicBundle(OptionsBundle.class, "messages.OptionsBundle");

  private OptionsBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
