package com.intellij.diagram.v2.painting

import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.openapi.editor.colors.ColorKey
import org.jetbrains.annotations.Nls

/**
 * Gives the look of each edge of a chart.
 */
fun interface GraphChartEdgePainter<N, E> {
  fun getEdgeStyle(chart: GraphChartHandle<N, E>, edge: E): EdgeStyle

  enum class EdgeLineType { SOLID, DASHED, DOTTED, DASHED_DOTTED }

  enum class EdgeArrowType { DELTA }

  data class EdgeArrow(val arrowType: EdgeArrowType, val arrowSize: Double)

  data class EdgeLabel(val text: @Nls String, val textColorKey: ColorKey? = null)

  /**
   * Line, arrows at either end (none where null) and up to six labels around the edge.
   */
  data class EdgeStyle(
    val lineType: EdgeLineType = EdgeLineType.SOLID,
    val lineWidth: Int = 1,
    val lineColorKey: ColorKey? = null,
    val sourceArrow: EdgeArrow? = null,
    val targetArrow: EdgeArrow? = null,
    val upperSourceLabel: EdgeLabel? = null,
    val bottomSourceLabel: EdgeLabel? = null,
    val upperCenterLabel: EdgeLabel? = null,
    val bottomCenterLabel: EdgeLabel? = null,
    val upperTargetLabel: EdgeLabel? = null,
    val bottomTargetLabel: EdgeLabel? = null,
  )
}
