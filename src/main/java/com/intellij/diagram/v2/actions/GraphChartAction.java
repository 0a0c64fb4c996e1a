/*
 * Common contract for chart actions: setupTemplatePresentation must fill in the Presentation for a
 * given chart, while beforeActionPerformedUpdate is an optional hook that does nothing unless
 * overridden.
 */
package com.intellij.diagram.v2.actions;

import com.intellij.diagram.v2.handles.GraphChartHandle;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;

import org.jetbrains.annotations.NotNull;

public interface GraphChartAction<N, E> {
  void setupTemplatePresentation(@NotNull Presentation presentation, @NotNull GraphChartHandle<N, E> chart);

  default void beforeActionPerformedUpdate(@NotNull AnActionEvent event, @NotNull GraphChartHandle<N, E> chart) {
  }
}
