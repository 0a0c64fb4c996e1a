// Stand-in for the host platform's ApplicationUsagesCollector: reports application-wide state as usage metrics.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Set;

public abstract class ApplicationUsagesCollector {
  public abstract @NotNull EventLogGroup getGroup();

  protected @NotNull Set<MetricEvent> getMetrics() {
    return Collections.emptySet();
  }
}
