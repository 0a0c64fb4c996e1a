/*
 * Small conversions the diagram adapters use to reach the chart behind a builder and to turn a
 * chart's arrow types and edge labels into shapes and coloured labels.
 */
package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramRelationshipInfoAdapter
import com.intellij.diagram.v2.painting.GraphChartEdgePainter
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.uml.v2.handles.GraphChartHandleImpl
import java.awt.Shape
import java.awt.geom.Path2D

/**
 * The chart shown by a builder of [GraphChartAdapterForDiagramProvider].
 */
@Suppress("UNCHECKED_CAST")
internal fun getChart(builder: DiagramBuilder): GraphChartHandleImpl<Any, Any> =
  (builder.dataModel as GraphChartAdapterForDiagramDataModel<Any, Any>).chart

/**
 * The arrow head as a shape pointing right at the origin, [arrowSize] long.
 */
internal fun toShape(arrowType: GraphChartEdgePainter.EdgeArrowType, arrowSize: Double): Shape = when (arrowType) {
  // With arrowSize 10, the tip is at (0, 0) and the base runs from (-10, -5) to (-10, 5), giving a
  // triangle 10 long with a base 10 wide.
  GraphChartEdgePainter.EdgeArrowType.DELTA -> Path2D.Double().apply {
    moveTo(0.0, 0.0)
    lineTo(-arrowSize, -arrowSize / 2)
    lineTo(-arrowSize, arrowSize / 2)
    closePath()
  }
}

internal fun toOldLabel(label: GraphChartEdgePainter.EdgeLabel): DiagramRelationshipInfoAdapter.ColoredLabel =
  DiagramRelationshipInfoAdapter.ColoredLabel(label.text, label.textColorKey?.let {
    // The colour comes from the global scheme and falls back to the key's default colour; a label
    // without a colour key gets a null colour.
    EditorColorsManager.getInstance().globalScheme.getColor(it) ?: it.defaultColor
  })
