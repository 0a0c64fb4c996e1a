/*
 * Sets the module chart's initial view settings to the shared layout service's hierarchic group
 * BFS layered layouter.
 */
package com.intellij.uml.java.project.v2

import com.intellij.diagram.v2.dsl.GraphChartViewSettingKtBuilder
import com.intellij.diagram.v2.layout.GraphChartLayoutOrientation
import com.intellij.diagram.v2.layout.GraphChartLayoutService

/* package */
internal object ModulesGraphChartGetModuleChartConfigurationClosure1x4 : (GraphChartViewSettingKtBuilder) -> Unit {
  override fun invoke(initialViewSettings: GraphChartViewSettingKtBuilder) {
    val layouter = GraphChartLayoutService.getInstance().hierarchicGroupBfsLayeredLayouter
    initialViewSettings.currentLayouter = layouter
    // With a left-to-right orientation, the layers of this layered layout run horizontally across
    // the chart.
    initialViewSettings.currentLayoutOrientation = GraphChartLayoutOrientation.LEFT_TO_RIGHT
  }
}
