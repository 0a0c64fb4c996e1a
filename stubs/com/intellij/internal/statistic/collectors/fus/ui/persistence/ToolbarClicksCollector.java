// Stand-in for the host platform's ToolbarClicksCollector: counts toolbar clicks for usage statistics (none are sent here).
package com.intellij.internal.statistic.collectors.fus.ui.persistence;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.NotNull;

import java.awt.event.MouseEvent;

public final class ToolbarClicksCollector {
  private ToolbarClicksCollector() {
  }

  public static void record(@NotNull AnAction action, @NotNull String place, @NotNull MouseEvent event, @NotNull DataContext context) {
  }
}
