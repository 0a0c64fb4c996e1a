// Stand-in for the host platform's EventId2: a usage event with two fields.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import org.jetbrains.annotations.NotNull;

public final class EventId2<T1, T2> {
  private final EventLogGroup myGroup;
  private final String myEventId;
  private final EventField<? super T1> myField1;
  private final EventField<? super T2> myField2;

  public EventId2(@NotNull EventLogGroup group, @NotNull String eventId, @NotNull EventField<? super T1> field1, @NotNull EventField<? super T2> field2) {
    myGroup = group;
    myEventId = eventId;
    myField1 = field1;
    myField2 = field2;
  }

  public @NotNull MetricEvent metric(T1 value1, T2 value2) {
    FeatureUsageData data = new FeatureUsageData();
    myField1.addData(data, value1);
    myField2.addData(data, value2);
    return new MetricEvent(myEventId, data);
  }

  public void log(T1 value1, T2 value2) {
    myGroup.log(metric(value1, value2));
  }

  /**
   * The project is dropped here, whereas the platform's EventId2 adds the project to the event's
   * data.
   */
  public void log(@org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project project, T1 value1, T2 value2) {
    log(value1, value2);
  }
}
