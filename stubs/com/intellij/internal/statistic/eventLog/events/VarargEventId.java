// Stand-in for the host platform's VarargEventId: a usage event whose registered fields are given as pairs when logged.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.List;

public final class VarargEventId {
  private final EventLogGroup myGroup;
  private final String myEventId;
  private final List<EventField<?>> myFields;

  public VarargEventId(@NotNull EventLogGroup group, @NotNull String eventId, EventField<?> @NotNull ... fields) {
    myGroup = group;
    myEventId = eventId;
    myFields = Arrays.asList(fields);
  }

  /**
   * The project is not recorded here, unlike the platform's VarargEventId, which adds it to the
   * event's data.
   */
  public void log(@Nullable Project project, @NotNull List<? extends EventPair<?>> pairs) {
    myGroup.log(metric(pairs));
  }

  public @NotNull MetricEvent metric(@NotNull List<? extends EventPair<?>> pairs) {
    FeatureUsageData data = new FeatureUsageData();
    for (EventPair<?> pair : pairs) {
      if (!myFields.contains(pair.getField())) {
        throw new IllegalArgumentException("Field " + pair.getField().getName() + " is not registered in " + myEventId);
      }
      pair.addData(data);
    }
    return new MetricEvent(myEventId, data);
  }

  public @NotNull MetricEvent metric(EventPair<?> @NotNull ... pairs) {
    return metric(Arrays.asList(pairs));
  }

  public void log(@Nullable Project project, EventPair<?> @NotNull ... pairs) {
    log(project, Arrays.asList(pairs));
  }
}
