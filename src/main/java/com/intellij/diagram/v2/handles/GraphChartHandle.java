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
}
