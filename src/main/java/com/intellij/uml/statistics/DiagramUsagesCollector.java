/*
 * Sends usage counter events when a diagram or graph chart is shown. Both kinds log the single
 * show.diagram event of this group, with provider, language and plugin fields. For diagrams, a
 * provider ID from a plugin that fails the isDevelopedByJetBrains check is replaced with
 * THIRD_PARTY, which DiagramProviderRule accepts. Graph charts log their chart type name with a
 * suffix and leave language and plugin null.
 */
package com.intellij.uml.statistics;

import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.v2.handles.GraphChartHandle;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId3;
import com.intellij.internal.statistic.eventLog.events.StringEventField;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;
import com.intellij.internal.statistic.utils.PluginInfo;
import com.intellij.internal.statistic.utils.PluginInfoDetectorKt;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiagramUsagesCollector extends CounterUsagesCollector {
  @NotNull private static final EventLogGroup GROUP = new EventLogGroup("diagram.usages.trigger", 5);
  /**
   * Values of this field are checked by DiagramProviderRule.
   */
  @NotNull private static final StringEventField PROVIDER_ID_FIELD = EventFields.StringValidatedByCustomRule("provider", DiagramProviderRule.class);

  @NotNull
  private static final EventId3<String, Language, PluginInfo> SHOW_DIAGRAM = GROUP.registerEvent(
    "show.diagram", PROVIDER_ID_FIELD, EventFields.Language, EventFields.PluginInfo);

  @Override
  @NotNull
  public EventLogGroup getGroup() {
    return GROUP;
  }

  @NonNls @NotNull public static final String THIRD_PARTY = "third.party";

  public static void logShowDiagram(@Nullable Project project,
                                    @NotNull DiagramProvider<?> provider,
                                    final @Nullable Object element,
                                    @NotNull final Collection<Object> additionalElements) {
    final PluginInfo pluginInfo = PluginInfoDetectorKt.getPluginInfo(provider.getClass());
    // The language comes from the element if it is a PSI element, otherwise from the first PSI
    // element among the additional elements; with neither, it stays null.
    final PsiElement psiElement = element instanceof PsiElement
                                          ? (PsiElement)element
                                          : ContainerUtil.findInstance(additionalElements, PsiElement.class);
    Language lang = null;
    // An exception from getLanguage is swallowed and lang stays null, so asking for the language
    // cannot stop the event from being logged.
    try {
      lang = psiElement != null ? psiElement.getLanguage() : null;
    }
    catch (Exception ignored) {}

    SHOW_DIAGRAM.log(project, pluginInfo.isDevelopedByJetBrains() ? provider.getID() : THIRD_PARTY, lang, pluginInfo);
  }

  public static void logShowGraphChart(@NotNull GraphChartHandle<?,?> chart) {
    // A chart whose type name is X is logged with the provider value X__GRAPH_CHART.
    SHOW_DIAGRAM.log(chart.getProject(),chart.getChartTypeName()+"__GRAPH_CHART",null,null);
  }
}
