package com.intellij.diagram.v2.actions;

import com.intellij.diagram.v2.handles.GraphChartHandle;

import org.jetbrains.annotations.NotNull;

/**
 * Takes objects dropped onto the chart.
 */
@FunctionalInterface
public interface GraphChartDragAndDropHandler<N, E> {
  /**
   * Returns whether the drop was taken.
   */
  boolean handleDrop(@NotNull GraphChartHandle<N, E> chart, @NotNull Object droppedObject);
}
