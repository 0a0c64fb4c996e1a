// Stand-in for the host platform's EventId3: a usage event with three fields.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EventId3<T1, T2, T3> {
  private final EventLogGroup myGroup;
  private final String myEventId;
  private final EventField<? super T1> myField1;
  private final EventField<? super T2> myField2;
  private final EventField<? super T3> myField3;

  public EventId3(@NotNull EventLogGroup group, @NotNull String eventId,
                  @NotNull EventField<? super T1> field1, @NotNull EventField<? super T2> field2, @NotNull EventField<? super T3> field3) {
    myGroup = group;
    myEventId = eventId;
    myField1 = field1;
    myField2 = field2;
    myField3 = field3;
  }

  public @NotNull MetricEvent metric(T1 value1, T2 value2, T3 value3) {
    FeatureUsageData data = new FeatureUsageData();
    myField1.addData(data, value1);
    myField2.addData(data, value2);
    myField3.addData(data, value3);
    return new MetricEvent(myEventId, data);
  }

  public void log(T1 value1, T2 value2, T3 value3) {
    myGroup.log(metric(value1, value2, value3));
  }

  /**
   * The project is dropped here, whereas the platform's EventId3 adds the project to the event's
   * data.
   */
  public void log(@Nullable Project project, T1 value1, T2 value2, T3 value3) {
    log(value1, value2, value3);
  }
}
