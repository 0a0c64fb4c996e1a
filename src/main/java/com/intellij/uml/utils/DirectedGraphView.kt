package com.intellij.uml.utils

import com.intellij.util.containers.MultiMap
import com.intellij.util.graph.Graph

/**
 * A read-only graph over the given nodes; the in- and out-neighbours of each node come from the two maps.
 */
internal class DirectedGraphView<N>(
  private val nodes: Collection<N>,
  private val ins: MultiMap<N, N>,
  private val outs: MultiMap<N, N>,
) : Graph<N> {
  override fun getNodes(): Collection<N> = nodes

  override fun getIn(n: N): Iterator<N> = ins.get(n).iterator()

  override fun getOut(n: N): Iterator<N> = outs.get(n).iterator()
}
