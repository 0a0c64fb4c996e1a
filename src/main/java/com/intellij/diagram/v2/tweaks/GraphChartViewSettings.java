package com.intellij.diagram.v2.tweaks;

import com.intellij.diagram.v2.layout.GraphChartLayoutOrientation;
import com.intellij.diagram.v2.layout.GraphChartLayouter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a chart is laid out.
 */
public interface GraphChartViewSettings {
  /**
   * Null lets the chart use the diagrams' default layouter.
   */
  @Nullable
  GraphChartLayouter getCurrentLayouter();

  @NotNull
  GraphChartLayoutOrientation getCurrentLayoutOrientation();
}
