package com.intellij.diagram.v2.tweaks;

import com.intellij.diagram.v2.layout.GraphChartLayoutOrientation;
import com.intellij.diagram.v2.layout.GraphChartLayouter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View settings that a chart's setup or its owner may change.
 */
public interface GraphChartMutableViewSettings extends GraphChartViewSettings {
  void setCurrentLayouter(@Nullable GraphChartLayouter layouter);

  void setCurrentLayoutOrientation(@NotNull GraphChartLayoutOrientation orientation);
}
