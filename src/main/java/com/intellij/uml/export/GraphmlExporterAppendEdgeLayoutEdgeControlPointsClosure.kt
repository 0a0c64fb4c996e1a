/*
 * Turns one bend index of the edge realizer into a GraphML y:Bend element that holds that point's
 * x and y, separated by a comma.
 */
package com.intellij.uml.export

import com.intellij.openapi.graph.geom.YPoint
import com.intellij.openapi.graph.view.EdgeRealizer

/**
 * Formatter for edge bend control points in GraphML format.
 */
internal class GraphmlExporterAppendEdgeLayoutEdgeControlPointsClosure(
  private val realizer: EdgeRealizer,
) : (Int) -> CharSequence {

  override fun invoke(index: Int): CharSequence {
    val point: YPoint = realizer.getPoint(index)
    return "<y:Bend Location=\"${point.x},${point.y}\"/>"
  }
}
