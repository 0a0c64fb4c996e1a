package com.intellij.uml.export

import com.intellij.diagram.DiagramNode

// Sort key for nodes: presentable title
internal object BaseDiagramExporterAppendGraphNodesSortedNodesClosure1x2 : (DiagramNode<*>) -> Comparable<*>? {
  /**
   * A missing title becomes the empty string, keeping every key comparable as a String.
   */
  override fun invoke(it: DiagramNode<*>): Comparable<*>? = it.presentableTitle?.toString().orEmpty()
}
