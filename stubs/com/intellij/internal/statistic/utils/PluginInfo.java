// Stand-in for the host platform's PluginInfo: the plug-in a class comes from, as usage statistics report it.
package com.intellij.internal.statistic.utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PluginInfo {
  private final @Nullable String myId;
  private final boolean myDevelopedByJetBrains;

  public PluginInfo(@Nullable String id, boolean developedByJetBrains) {
    myId = id;
    myDevelopedByJetBrains = developedByJetBrains;
  }

  public @Nullable String getId() {
    return myId;
  }

  public boolean isDevelopedByJetBrains() {
    return myDevelopedByJetBrains;
  }

  @Override
  public @NotNull String toString() {
    return String.valueOf(myId);
  }
}
