package com.intellij.uml.export

import com.intellij.diagram.DiagramEdge

// Sort key for edges: title of the source node
internal object BaseDiagramExporterAppendGraphEdgesSortedEdgesClosure1x1 : (DiagramEdge<*>) -> Comparable<*>? {
  /**
   * A missing title maps to the empty string, so such edges sort first instead of failing
   * comparison.
   */
  override fun invoke(it: DiagramEdge<*>): Comparable<*>? = it.source.presentableTitle?.toString().orEmpty()
}
