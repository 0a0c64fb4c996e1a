// Stand-in for the host platform's MetricEvent: one state value a usage collector reports.
package com.intellij.internal.statistic.beans;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import org.jetbrains.annotations.NotNull;

public final class MetricEvent {
  private final String myEventId;
  private final FeatureUsageData myData;

  public MetricEvent(@NotNull String eventId, @NotNull FeatureUsageData data) {
    myEventId = eventId;
    myData = data;
  }

  public @NotNull String getEventId() {
    return myEventId;
  }

  public @NotNull FeatureUsageData getData() {
    return myData;
  }

  @Override
  public String toString() {
    return myEventId + " " + myData.build();
  }
}
