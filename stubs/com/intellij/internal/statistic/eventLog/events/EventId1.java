// Stand-in for the host platform's EventId1: a usage event with one field.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import org.jetbrains.annotations.NotNull;

public final class EventId1<T> {
  private final EventLogGroup myGroup;
  private final String myEventId;
  private final EventField<? super T> myField;

  public EventId1(@NotNull EventLogGroup group, @NotNull String eventId, @NotNull EventField<? super T> field) {
    myGroup = group;
    myEventId = eventId;
    myField = field;
  }

  public @NotNull MetricEvent metric(T value) {
    FeatureUsageData data = new FeatureUsageData();
    myField.addData(data, value);
    return new MetricEvent(myEventId, data);
  }

  public void log(T value) {
    myGroup.log(metric(value));
  }

  /**
   * The project is dropped here, whereas the platform's EventId1 adds the project to the event's
   * data.
   */
  public void log(@org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project project, T value) {
    log(value);
  }
}
