package com.intellij.uml.export

import com.intellij.openapi.graph.geom.YPoint

internal class MxgraphExporterAppendEdgeLayoutClosure(private val appendable: Appendable) : (YPoint) -> CharSequence {
  /**
   * The point goes straight to appendable, so the empty result adds nothing when joined.
   */
  override fun invoke(point: YPoint): CharSequence {
    MxgraphExporter.appendYPoint(appendable, point)
    return ""  // Avoid using the joinTo result from buffer
  }
}
