// Stand-in for the host platform's TabGroupId: the group of tool window tabs that a kind of tab opens in, by id, with its display name.
package com.intellij.ui.content;

import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

public final class TabGroupId {
  private final String myId;
  private final Supplier<String> myDisplayName;

  public TabGroupId(@NotNull String id, @NotNull Supplier<String> displayName) {
    myId = id;
    myDisplayName = displayName;
  }

  public @NotNull String getId() {
    return myId;
  }

  public @NotNull Supplier<String> getDisplayName() {
    return myDisplayName;
  }
}
