/*
 * Presents diagram edges as a Kotlin Grouping keyed by source node, so eachCount or fold can
 * bucket edges per source.
 */
package com.intellij.uml.utils

import com.intellij.diagram.DiagramEdge

import kotlin.collections.Grouping

class DiagramAlgorithmServiceImplGetPathsFromRootInlinedGroupingByClosure(private val edges: Iterable<DiagramEdge<*>>) : Grouping<DiagramEdge<*>, Any> {
  override fun sourceIterator(): Iterator<DiagramEdge<*>> = edges.iterator()

  override fun keyOf(element: DiagramEdge<*>): Any = element.source
}
