package com.intellij.diagram.v2.actions;

import com.intellij.diagram.v2.handles.GraphChartHandle;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

/**
 * An action in the popup menu of a right-clicked edge.
 */
public interface GraphChartEdgeRightClickAction<N, E> extends GraphChartAction<N, E> {
  void actionPerformed(@NotNull AnActionEvent event, @NotNull GraphChartHandle<N, E> chart);
}
