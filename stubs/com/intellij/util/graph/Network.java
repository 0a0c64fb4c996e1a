// Stand-in for the host platform's Network: a graph of nodes joined by edges that are objects of their own.
package com.intellij.util.graph;

import com.google.common.graph.EndpointPair;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface Network<N, E> {
  @NotNull
  Set<N> nodes();

  @NotNull
  Set<E> edges();

  @NotNull
  EndpointPair<N> incidentNodes(E edge);
}
