// Stand-in for the host platform's OffsetKey: the name of an offset kept while completing (e.g. the end of the completed identifier).
package com.intellij.codeInsight.completion;

import org.jetbrains.annotations.NotNull;

public final class OffsetKey {
  private final String myName;

  private OffsetKey(@NotNull String name) {
    myName = name;
  }

  public static @NotNull OffsetKey create(@NotNull String name) {
    return new OffsetKey(name);
  }

  @Override
  public String toString() {
    return myName;
  }
}
