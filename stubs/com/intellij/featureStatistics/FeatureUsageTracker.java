// Stand-in for the host platform's FeatureUsageTracker: counts features the user has used (kept, never sent).
package com.intellij.featureStatistics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeatureUsageTracker {
  private static final FeatureUsageTracker INSTANCE = new FeatureUsageTracker();
  private final Map<String, Integer> myUsages = new ConcurrentHashMap<>();

  public static FeatureUsageTracker getInstance() {
    return INSTANCE;
  }

  public void triggerFeatureUsed(String featureId) {
    myUsages.merge(featureId, 1, Integer::sum);
  }

}
