// Stand-in for the settings-sync plug-in's ConfigState: one group of settings and whether it is synced.
package com.intellij.cloudConfig;

import org.jetbrains.annotations.NotNull;

public class ConfigState {
  public final @NotNull Info info;
  public Type type;

  public ConfigState(@NotNull Info info, @NotNull Type type) {
    this.info = info;
    this.type = type;
  }

  public static class Info {
    public final String description;

    public Info(String description) {
      this.description = description;
    }
  }

  public enum Type {
    Enable("Sync"), Disable("Don't Sync"), DisableLocally("Don't Sync Here");

    private final String myText;

    Type(String text) {
      myText = text;
    }

    public @NotNull String getText() {
      return myText;
    }
  }
}
