/*
 * Chooses how a node is written during diagram export by the Swing component that draws it, and
 * hands the writing to the matching append method of the exporter.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramNode
import com.intellij.diagram.components.DiagramNodeContainer
import com.intellij.ui.SimpleColoredComponent
import com.intellij.uml.core.renderers.UmlNoteContainer

import javax.swing.JComponent

internal class BaseDiagramExporterAppendNodeAppendContainerClosure(
  private val nodeComponent: JComponent,
  private val exporter: BaseDiagramExporter,
  private val node: DiagramNode<*>
) : (Appendable) -> Appendable {
  /**
   * The first matching branch wins, so note containers are tested before the general node
   * container. Any other component type throws IllegalStateException with "Unknown node shape".
   */
  override fun invoke(out: Appendable): Appendable = when (nodeComponent) {
    is UmlNoteContainer -> exporter.appendNoteLikeContainer(out, node, nodeComponent)
    is DiagramNodeContainer -> exporter.appendUmlLikeContainer(out, node, nodeComponent)
    is SimpleColoredComponent -> exporter.appendLabelWithIconLikeContainer(out, node, nodeComponent)
    else -> error("Unknown node shape")
  }
}
