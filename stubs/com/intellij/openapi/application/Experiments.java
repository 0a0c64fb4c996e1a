// Stand-in for the host platform's Experiments: experimental features, each off until turned on.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Experiments {
  private static final Experiments INSTANCE = new Experiments();

  private final Set<String> myEnabled = ConcurrentHashMap.newKeySet();

  public static @NotNull Experiments getInstance() {
    return INSTANCE;
  }

  public boolean isFeatureEnabled(@NotNull String featureId) {
    return myEnabled.contains(featureId);
  }

  public void setFeatureEnabled(@NotNull String featureId, boolean enabled) {
    if (enabled) myEnabled.add(featureId);
    else myEnabled.remove(featureId);
  }
}
