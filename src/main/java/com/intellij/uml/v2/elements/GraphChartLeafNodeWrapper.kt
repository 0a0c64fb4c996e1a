package com.intellij.uml.v2.elements

import com.intellij.diagram.v2.elements.GraphChartGroupNode
import com.intellij.diagram.v2.elements.GraphChartHierarchyNode

/**
 * A single node of the chart as a key of the group hierarchy: wrappers of the same node are equal. The wrapper knows
 * no group; the data model maps it to its group.
 */
class GraphChartLeafNodeWrapper<N> private constructor(val node: N) : GraphChartHierarchyNode<N> {
  override fun getParent(): GraphChartGroupNode<N>? = null

  override fun equals(other: Any?): Boolean = other is GraphChartLeafNodeWrapper<*> && node == other.node

  override fun hashCode(): Int = node.hashCode()

  override fun toString(): String = "GraphChartLeafNodeWrapper{$node}"

  companion object {
    fun <N> of(node: N): GraphChartLeafNodeWrapper<N> = GraphChartLeafNodeWrapper(node)
  }
}
