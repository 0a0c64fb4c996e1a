// Stand-in for the host platform's FeatureUsageData: the fields of a usage event.
package com.intellij.internal.statistic.eventLog;

import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FeatureUsageData {
  private final Map<String, Object> myData = new LinkedHashMap<>();

  public @NotNull FeatureUsageData addData(@NotNull String key, Object value) {
    myData.put(key, value);
    return this;
  }

  public @NotNull Map<String, Object> build() {
    return Collections.unmodifiableMap(myData);
  }
}
