// Stand-in for the host platform's ProjectUsagesCollector: reports a project's state as usage metrics.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Set;

public abstract class ProjectUsagesCollector {
  public abstract @NotNull EventLogGroup getGroup();

  protected @NotNull Set<MetricEvent> getMetrics(@NotNull Project project) {
    return Collections.emptySet();
  }
}
