/*
 * Turns a block of property assignments into an immutable EdgeStyle. Both entry points seed a
 * builder from a starting style, run the caller's block on it, then call build. Any property the
 * block leaves alone keeps its starting value: the EdgeStyle defaults for edgeStyle, or the given
 * style's values for copy. The factory is an application service reached through getInstance.
 */
package com.intellij.diagram.v2.dsl

import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeArrow
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeArrowType
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeLabel
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeLineType
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeStyle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.colors.ColorKey

/**
 * Builds edge styles: `edgeStyle { lineType = DASHED; sourceArrow = arrow(DELTA) }`.
 */
@Service
class GraphChartEdgeStyleKtBuilderFactory {
  /**
   * Starts from EdgeStyle() and its defaults, so an empty block gives a style equal to
   * EdgeStyle(), since EdgeStyle is a data class.
   */
  fun edgeStyle(init: GraphChartEdgeStyleKtBuilder.() -> Unit): EdgeStyle = GraphChartEdgeStyleKtBuilder(EdgeStyle()).apply(init).build()

  /**
   * A style like [style] with the changes of [init].
   */
  fun copy(style: EdgeStyle, init: GraphChartEdgeStyleKtBuilder.() -> Unit): EdgeStyle = GraphChartEdgeStyleKtBuilder(style).apply(init).build()

  /**
   * Each property starts from the matching field of the seed style, and build reads them all back.
   * The builder keeps nothing beyond one apply-and-build pass.
   */
  class GraphChartEdgeStyleKtBuilder internal constructor(style: EdgeStyle) {
    var lineType: EdgeLineType = style.lineType
    var lineWidth: Int = style.lineWidth
    var lineColorKey: ColorKey? = style.lineColorKey
    var sourceArrow: EdgeArrow? = style.sourceArrow
    var targetArrow: EdgeArrow? = style.targetArrow
    var upperSourceLabel: EdgeLabel? = style.upperSourceLabel
    var bottomSourceLabel: EdgeLabel? = style.bottomSourceLabel
    var upperCenterLabel: EdgeLabel? = style.upperCenterLabel
    var bottomCenterLabel: EdgeLabel? = style.bottomCenterLabel
    var upperTargetLabel: EdgeLabel? = style.upperTargetLabel
    var bottomTargetLabel: EdgeLabel? = style.bottomTargetLabel

    // For example, arrow(DELTA) gives EdgeArrow(DELTA, 10.0), and arrow(DELTA, 6.0) overrides the
    // size.
    fun arrow(arrowType: EdgeArrowType, arrowSize: Double = DEFAULT_ARROW_SIZE): EdgeArrow = EdgeArrow(arrowType, arrowSize)

    // The arguments are passed in the order of the EdgeStyle constructor, so adding a style field
    // means adding it both here and as a builder property.
    internal fun build(): EdgeStyle = EdgeStyle(lineType, lineWidth, lineColorKey, sourceArrow, targetArrow,
                                                upperSourceLabel, bottomSourceLabel, upperCenterLabel, bottomCenterLabel,
                                                upperTargetLabel, bottomTargetLabel)
  }

  companion object {
    const val DEFAULT_ARROW_SIZE: Double = 10.0

    @JvmStatic
    fun getInstance(): GraphChartEdgeStyleKtBuilderFactory =
      ApplicationManager.getApplication().getService(GraphChartEdgeStyleKtBuilderFactory::class.java)
  }
}
