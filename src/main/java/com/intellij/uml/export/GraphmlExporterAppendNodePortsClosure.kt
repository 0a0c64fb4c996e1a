/*
 * Writes one GraphML port element per indexed port point straight to the appendable. It stores
 * each position as a fraction of the node's bounds and returns an empty string.
 */
package com.intellij.uml.export

import com.intellij.openapi.graph.geom.YPoint

/**
 * Formatter for node ports.
 * Writes formatted ports data to [appendable].
 */
internal class GraphmlExporterAppendNodePortsClosure(
  val nodeX: Double,
  val nodeWidth: Double,
  val nodeY: Double,
  val nodeHeight: Double,
  val appendable: Appendable
) : (IndexedValue<YPoint>) -> CharSequence {

  override fun invoke(value: IndexedValue<YPoint>): CharSequence {
    val (index, port: YPoint) = value
    // For example, port x 150 on a node at x 100 with width 200 gives 0.25; a zero width yields
    // Infinity or NaN.
    val rx = (port.x - nodeX) / nodeWidth
    val ry = (port.y - nodeY) / nodeHeight
    val id = buildString { with(GraphmlExporter) { appendPortId(index) } }
    appendable.append("""
        <port name="$id">
          <data key="d16">
            <y:FreeNodePortLocationModelParameter Ratio="$rx,$ry"/>
          </data>
        </port>
      """.trimIndent())
    return ""
  }
}
