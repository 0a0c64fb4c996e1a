/*
 * Validates the provider field of diagram usage events. The THIRD_PARTY placeholder is always
 * accepted and an ID with no registered provider is rejected. A known provider's ID is accepted
 * only when the plugin that owns its class passes the isDevelopedByJetBrains check.
 */
package com.intellij.uml.statistics;

import com.intellij.diagram.DiagramProvider;
import com.intellij.internal.statistic.eventLog.validator.ValidationResultType;
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext;
import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule;
import com.intellij.internal.statistic.utils.PluginInfo;
import com.intellij.internal.statistic.utils.PluginInfoDetectorKt;

import org.jetbrains.annotations.NotNull;

public final class DiagramProviderRule extends CustomValidationRule {
  @NotNull
  @Override
  public String getRuleId() {
    return "diagram_provider";
  }

  @NotNull
  @Override
  public ValidationResultType doValidate(@NotNull String data, @NotNull EventContext __) {
    // DiagramUsagesCollector logs this placeholder in place of IDs from other plugins, so it has
    // to pass.
    if (DiagramUsagesCollector.THIRD_PARTY.equals(data)) {
      return ValidationResultType.ACCEPTED;
    }
    else {
      final DiagramProvider<Object> provider = DiagramProvider.findByID(data);
      if (provider == null) {
        return ValidationResultType.REJECTED;
      }
      else {
        // The owning plugin is found through the provider's class, the same lookup the collector
        // uses when choosing between the ID and the placeholder.
        final PluginInfo info = PluginInfoDetectorKt.getPluginInfo(provider.getClass());
        return info.isDevelopedByJetBrains() ? ValidationResultType.ACCEPTED : ValidationResultType.REJECTED;
      }
    }
  }
}
