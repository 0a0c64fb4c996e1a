package com.intellij.uml.export

import com.intellij.openapi.graph.geom.YPoint

/**
 * Formatter for edge layout points in Graphviz format.
 */
internal class GraphvizExporterAppendEdgeLayoutRenderedLayoutClosure1x2(private val builder: StringBuilder) : (YPoint) -> CharSequence {
  /**
   * The point is written into builder as a side effect; joinTo only appends the empty result.
   */
  override fun invoke(point: YPoint): CharSequence {
    GraphvizExporter.appendYPoint(builder, point)
    return ""  // Avoids using the joinTo result from string builder
  }
}
