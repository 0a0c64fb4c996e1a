package com.intellij.uml.export

import com.intellij.diagram.DiagramEdge

// Sort key for edges: title of the target node
internal object BaseDiagramExporterAppendGraphEdgesSortedEdgesClosure1x2 : (DiagramEdge<*>) -> Comparable<*>? {
  /**
   * A missing target title maps to the empty string, so such edges sort ahead of titled ones.
   */
  override fun invoke(it: DiagramEdge<*>): Comparable<*>? = it.target.presentableTitle?.toString().orEmpty()
}
