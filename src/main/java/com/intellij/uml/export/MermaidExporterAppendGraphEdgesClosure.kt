/*
 * Writes every edge from MermaidExporter's shared builder to the appendable. The edges are sorted
 * by source title, then by target title.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramEdge

internal class MermaidExporterAppendGraphEdgesClosure(
  private val appendable: Appendable
) : () -> Unit {
  override fun invoke() {
    // A null title sorts as an empty string, so it comes before titled nodes.
    MermaidExporter.builder.edgeObjects
      .sortedWith(compareBy<DiagramEdge<*>>(
        { it.source.presentableTitle?.toString() ?: "" },
        { it.target.presentableTitle?.toString() ?: "" }
      ))
      .forEach { edge -> with(MermaidExporter) { appendable.appendEdge(edge) } }
  }
}
