// Stand-in for the host platform's Settings: the open settings dialog, found in a data context, which finds and selects pages.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.options.Configurable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

public abstract class Settings {
  public static final DataKey<Settings> KEY = DataKey.create("SettingsEditor");

  /** The page with the id, or null. */
  public abstract @Nullable Configurable find(@NotNull String id);

  /** Shows the page in the dialog. */
  public abstract @NotNull Promise<?> select(@Nullable Configurable configurable);
}
