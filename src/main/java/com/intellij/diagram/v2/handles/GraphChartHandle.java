package com.intellij.diagram.v2.handles;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * A graph chart shown in an editor or a popup, through which its owner controls it.
 */
public interface GraphChartHandle<N, E> {
  @NotNull
  Project getProject();

  /**
   * The kind of chart, as usage statistics name it.
   */
  @NotNull
  String getChartTypeName();

  /**
   * Painters, colours, zoom and view settings of the chart.
   */
  @NotNull
  GraphChartViewHandle<N, E> asViewHandle();

  /**
   * Puts a changed graph into the chart.
   */
  @NotNull
  GraphChartUpdateHandle<N, E> asUpdateHandle();

  /**
   * The groups of nodes of the chart.
   */
  @NotNull
  GraphChartHierarchyHandle<N, E> asHierarchyHandle();

  /**
   * The actions the chart offers on its toolbar and in its popup menus.
   */
  @NotNull
  GraphChartUserActionsHandle<N, E> asUserActionsHandle();
}
