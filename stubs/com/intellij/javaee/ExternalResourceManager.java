// Stand-in for the host platform's ExternalResourceManager: the registry of external XML resources; only its modification count is kept.
package com.intellij.javaee;

import com.intellij.openapi.util.SimpleModificationTracker;
import org.jetbrains.annotations.NotNull;

public final class ExternalResourceManager extends SimpleModificationTracker {
  private static final ExternalResourceManager INSTANCE = new ExternalResourceManager();

  public static @NotNull ExternalResourceManager getInstance() {
    return INSTANCE;
  }
}
