/*
 * Finds JSDialectUsagesCollector among the extensions of the project usages collector point and
 * checks that a fresh project yields no metrics. After ES6 is stored as the project's language
 * level, it expects exactly one "language.level" event whose "value" is ES6's id.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered project collector reports the language level stored for the project, and nothing where none is stored.
 */
class JSDialectUsagesCollectorTest {
  @Test
  void registeredCollectorReportsTheStoredLanguageLevel(@TempDir Path folder) {
    HostProject project = new HostProject(folder);
    // The extension point is created by its name; the cast follows the isInstance filter.
    JSDialectUsagesCollector collector = (JSDialectUsagesCollector)ExtensionPointName.<ProjectUsagesCollector>create(
      "com.intellij.statistics.projectUsagesCollector").getExtensionList().stream()
      .filter(JSDialectUsagesCollector.class::isInstance).findFirst().orElseThrow();
    // Nothing has been stored for the new project yet, so the collector reports nothing.
    assertTrue(collector.getMetrics(project).isEmpty());

    JSRootConfiguration.getInstance(project).storeLanguageLevelAndUpdateCaches(JSLanguageLevel.ES6);
    // Copied to a List so the single event can be read by index.
    List<MetricEvent> metrics = List.copyOf(collector.getMetrics(project));
    assertEquals(1, metrics.size());
    assertEquals("language.level", metrics.get(0).getEventId());
    // getData() returns a builder; build() yields the map read for "value".
    assertEquals(JSLanguageLevel.ES6.getId(), metrics.get(0).getData().build().get("value"));
  }
}
