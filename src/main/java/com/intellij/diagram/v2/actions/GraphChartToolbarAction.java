package com.intellij.diagram.v2.actions;

import com.intellij.diagram.v2.handles.GraphChartHandle;

import org.jetbrains.annotations.NotNull;

/**
 * An action on the chart's toolbar.
 */
public interface GraphChartToolbarAction<N, E> extends GraphChartAction<N, E> {
  /**
   * Toolbar button that is on or off; the chart asks isSelected() to draw it and calls onToggle when it is clicked.
   */
  interface GraphChartToolbarToggleAction<N, E> extends GraphChartToolbarAction<N, E> {
    boolean isSelected();

    void onToggle(@NotNull GraphChartHandle<N, E> chart, boolean newState);
  }
}
