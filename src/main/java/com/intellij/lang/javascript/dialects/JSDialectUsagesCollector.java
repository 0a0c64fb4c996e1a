/*
 * Reports the project's stored JavaScript language level to the usage statistics event log. A
 * single event, language.level, carries the level as a string field. That field's allowed values
 * are the ids of every current language level plus the obsolete level keys, so older stored ids
 * still count as valid values. getMetrics reads the stored level per project and returns an empty
 * set when none is stored.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class JSDialectUsagesCollector extends ProjectUsagesCollector {
  /**
   * Event log group id and its version number; the version accompanies the group's event
   * definitions.
   */
  public static final EventLogGroup GROUP = new EventLogGroup("js.settings", 5);
  /**
   * Allowed values for the reported field: each current JSLanguageLevel id followed by every
   * obsolete-level key.
   */
  private static final List<String> LEVELS = Stream.concat(Arrays.stream(JSLanguageLevel.values()).map(JSLanguageLevel::getId),
                                                           JSLanguageLevel.OBSOLETE_LEVELS.keySet().stream()).collect(Collectors.toList());

  private static final EventId1<String> LANGUAGE_LEVEL = GROUP.registerEvent("language.level", EventFields.String("value", LEVELS));

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }

  @NotNull
  @Override
  public Set<MetricEvent> getMetrics(@NotNull Project project) {
    Set<MetricEvent> usages = new HashSet<>();

    // Reads the stored setting, not an effective or derived level. Null means nothing is stored,
    // and then no metric is added.
    String languageLevel = JSRootConfiguration.getInstance(project).getStoredLanguageLevel();
    if (languageLevel != null) {
      usages.add(LANGUAGE_LEVEL.metric(languageLevel));
    }
    return usages;
  }
}
