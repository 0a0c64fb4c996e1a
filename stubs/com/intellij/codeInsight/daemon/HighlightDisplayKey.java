// Stand-in for the host platform's HighlightDisplayKey: the key an inspection is known by in profiles, by its short name.
package com.intellij.codeInsight.daemon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HighlightDisplayKey {
  private static final Map<String, HighlightDisplayKey> ourKeys = new ConcurrentHashMap<>();
  private final String myId;

  private HighlightDisplayKey(@NotNull String id) {
    myId = id;
  }

  public HighlightDisplayKey(@NotNull String shortName, @NotNull String id) {
    myId = id;
  }

  public static @Nullable HighlightDisplayKey find(@NotNull String shortName) {
    return ourKeys.get(shortName);
  }

  /**
   * The displayName is dropped here, while the platform keeps it as the key's display name.
   */
  public static @NotNull HighlightDisplayKey findOrRegister(@NotNull String shortName, @NotNull String displayName) {
    return ourKeys.computeIfAbsent(shortName, HighlightDisplayKey::new);
  }

  public @NotNull String getID() {
    return myId;
  }

  @Override
  public String toString() {
    return myId;
  }
}
