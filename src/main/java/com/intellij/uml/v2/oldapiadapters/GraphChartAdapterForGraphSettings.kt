/*
 * Presents a chart's mutable view settings as the graph library's settings, so layout runs with
 * the chart's layouter and orientation. The edge realizer is always straight polylines.
 * Orientations convert between the two enums by constant name, and valueOf throws
 * IllegalArgumentException for any name the other enum lacks.
 */
package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.v2.layout.GraphChartLayoutOrientation
import com.intellij.diagram.v2.tweaks.GraphChartMutableViewSettings
import com.intellij.openapi.graph.EdgeRealizerProvider
import com.intellij.openapi.graph.GraphLayoutOrientation
import com.intellij.openapi.graph.layout.Layouter
import com.intellij.openapi.graph.services.GraphEdgeRealizerService
import com.intellij.openapi.graph.services.GraphLayoutService
import com.intellij.openapi.graph.settings.GraphSettings
import com.intellij.uml.v2.layout.GraphChartLayouterAdapterForGraphLayouter
import com.intellij.uml.v2.layout.asGraphLayouter
import com.intellij.uml.v2.tweaks.GraphChartMutableViewSettingsImpl

/**
 * The diagram's graph settings read from and written to a chart's view settings; without a chart layouter the
 * hierarchic group layouter is used.
 */
internal class GraphChartAdapterForGraphSettings(private val myViewSettings: GraphChartMutableViewSettings) : GraphSettings {
  override fun getCurrentLayouter(): Layouter =
    myViewSettings.currentLayouter?.asGraphLayouter ?: GraphLayoutService.getInstance().groupLayouter

  override fun getCurrentEdgeRealizerProvider(): EdgeRealizerProvider =
    GraphEdgeRealizerService.getInstance().straightPolylineEdgeRealizerProvider

  override fun getCurrentLayoutOrientation(): GraphLayoutOrientation =
    GraphLayoutOrientation.valueOf(myViewSettings.currentLayoutOrientation.name)

  override fun copy(): GraphSettings {
    // The copy gets new view settings that hold the same layouter and orientation. Setting either
    // property on one object afterwards leaves the other unchanged.
    val viewSettings = GraphChartMutableViewSettingsImpl()
    viewSettings.currentLayouter = myViewSettings.currentLayouter
    viewSettings.currentLayoutOrientation = myViewSettings.currentLayoutOrientation
    return GraphChartAdapterForGraphSettings(viewSettings)
  }

  override fun setFrom(settings: GraphSettings) {
    // From another chart's settings, the chart layouter is taken as is. From other settings, the
    // library layouter is wrapped, and a null layouter clears the chart layouter, so
    // getCurrentLayouter falls back to the group layouter.
    if (settings is GraphChartAdapterForGraphSettings) {
      myViewSettings.currentLayouter = settings.myViewSettings.currentLayouter
      myViewSettings.currentLayoutOrientation = settings.myViewSettings.currentLayoutOrientation
    }
    else {
      myViewSettings.currentLayouter = settings.currentLayouter?.let { GraphChartLayouterAdapterForGraphLayouter(it) }
      myViewSettings.currentLayoutOrientation = GraphChartLayoutOrientation.valueOf(settings.currentLayoutOrientation.name)
    }
  }
}
