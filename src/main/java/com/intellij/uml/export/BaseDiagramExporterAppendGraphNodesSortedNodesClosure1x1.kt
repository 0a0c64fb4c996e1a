package com.intellij.uml.export

import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramNoteNode

// Sort key for nodes: note nodes go after all other nodes
internal object BaseDiagramExporterAppendGraphNodesSortedNodesClosure1x1 : (DiagramNode<*>) -> Comparable<*>? {
  /**
   * Ordinary nodes map to 0 and note nodes to 1, so an ascending sort places notes last.
   */
  override fun invoke(it: DiagramNode<*>): Comparable<*>? = if (it is DiagramNoteNode) 1 else 0
}
