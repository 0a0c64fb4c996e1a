// Stand-in for the host platform's Prefs: small values the IDE keeps for the user across runs, here in java.util.prefs.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.prefs.Preferences;

public final class Prefs {
  private Prefs() {
  }

  private static Preferences node() {
    return Preferences.userRoot().node("ide-plugins-host");
  }

  public static @Nullable String get(@NotNull String key, @Nullable String defaultValue) {
    return node().get(key, defaultValue);
  }

  public static void put(@NotNull String key, @NotNull String value) {
    node().put(key, value);
  }

  public static void remove(@NotNull String key) {
    node().remove(key);
  }
}
