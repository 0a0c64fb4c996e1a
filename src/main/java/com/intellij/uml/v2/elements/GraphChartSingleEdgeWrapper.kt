package com.intellij.uml.v2.elements

import com.intellij.diagram.v2.elements.GraphChartCollapsedEdge
import com.intellij.openapi.graph.builder.edges.CollapsedEdge
import com.intellij.uml.v2.oldapiadapters.GraphChartAdapterForDiagramEdge

/**
 * One edge of the chart where several edges shown as one are expected.
 */
data class GraphChartSingleEdgeWrapper<E>(private val myEdge: E) : GraphChartCollapsedEdge<E> {
  override fun getEdges(): List<E> = listOf(myEdge)
}

private class GraphChartCollapsedEdgeWrapper<E>(private val myEdges: List<E>) : GraphChartCollapsedEdge<E> {
  override fun getEdges(): List<E> = myEdges
}

/**
 * The chart edges that a collapsed edge of the diagram stands for, or null if it holds edges that are no chart's.
 */
fun <E> CollapsedEdge.toGraphChartCollapsedEdge(): GraphChartCollapsedEdge<E>? {
  val edges = edges.map {
    @Suppress("UNCHECKED_CAST")
    (it as? GraphChartAdapterForDiagramEdge<*, E>)?.edge ?: return null
  }
  return GraphChartCollapsedEdgeWrapper(edges)
}
