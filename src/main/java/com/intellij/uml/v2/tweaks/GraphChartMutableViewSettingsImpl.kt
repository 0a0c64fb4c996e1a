/*
 * Holds a chart's mutable view settings in memory: the current layouter and the layout
 * orientation. The layouter is null until set, and the orientation starts as top to bottom. Each
 * setter simply replaces the stored value.
 */
package com.intellij.uml.v2.tweaks

import com.intellij.diagram.v2.layout.GraphChartLayoutOrientation
import com.intellij.diagram.v2.layout.GraphChartLayouter
import com.intellij.diagram.v2.tweaks.GraphChartMutableViewSettings

internal class GraphChartMutableViewSettingsImpl : GraphChartMutableViewSettings {
  /**
   * Null means no layouter has been chosen, so callers of getCurrentLayouter must handle it.
   */
  private var myCurrentLayouter: GraphChartLayouter? = null
  private var myCurrentLayoutOrientation = GraphChartLayoutOrientation.TOP_TO_BOTTOM

  override fun getCurrentLayouter(): GraphChartLayouter? = myCurrentLayouter

  override fun setCurrentLayouter(layouter: GraphChartLayouter?) {
    myCurrentLayouter = layouter
  }

  override fun getCurrentLayoutOrientation(): GraphChartLayoutOrientation = myCurrentLayoutOrientation

  override fun setCurrentLayoutOrientation(orientation: GraphChartLayoutOrientation) {
    myCurrentLayoutOrientation = orientation
  }
}
