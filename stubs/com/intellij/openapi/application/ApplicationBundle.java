// Stand-in for the host platform's ApplicationBundle: the texts of the IDE's own settings (messages/ApplicationBundle.properties).
package com.intellij.openapi.application;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class ApplicationBundle {
  private static final DynamicBundle INSTANCE = new DynamicBundle(ApplicationBundle.class, "messages.ApplicationBundle");

  private ApplicationBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
