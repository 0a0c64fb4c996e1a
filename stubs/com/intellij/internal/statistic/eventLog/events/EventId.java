// Stand-in for the host platform's EventId: a usage event with no fields.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EventId {
  private final EventLogGroup myGroup;
  private final String myEventId;

  public EventId(@NotNull EventLogGroup group, @NotNull String eventId) {
    myGroup = group;
    myEventId = eventId;
  }

  public @NotNull MetricEvent metric() {
    return new MetricEvent(myEventId, new FeatureUsageData());
  }

  public void log() {
    myGroup.log(metric());
  }

  /**
   * The project is ignored here; the platform's EventId records it with the event.
   */
  public void log(@Nullable Project project) {
    log();
  }
}
