/*
 * Counts how often JS language services start, as a usage counter collector with one event group
 * at version 2 holding a single "started" event keyed by service class.
 */
package com.intellij.lang.javascript.service;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public final class JSLanguageServiceUsagesCollector extends CounterUsagesCollector {
  private static final EventLogGroup GROUP = new EventLogGroup("js.language.service", 2);

  private static final EventId1<Class<?>> FIRST_SERVICE_START =
    GROUP.registerEvent("started", EventFields.Class("service"));

  @Override
  public EventLogGroup getGroup() { return GROUP; }

  /**
   * Each call logs one "started" event for the project, with clazz as the service field.
   */
  public static void triggerServiceFirstStart(@NotNull Project project, @NotNull Class<?> clazz) {
    FIRST_SERVICE_START.log(project, clazz);
  }
}
