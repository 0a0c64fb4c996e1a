// Stand-in for the data-grid plug-in's DataGridBundle: its texts (messages/DataGridBundle.properties).
package com.intellij.database;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class DataGridBundle {
  private static final DynamicBundle INSTANCE = new DynamicBundle(DataGridBundle.class, "messages.DataGridBundle");

  private DataGridBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
