// Stand-in for the host platform's MutableNetwork: a Network that nodes and edges can be added to.
package com.intellij.util.graph;

import org.jetbrains.annotations.NotNull;

public interface MutableNetwork<N, E> extends Network<N, E> {
  boolean addEdge(@NotNull N nodeU, @NotNull N nodeV, @NotNull E edge);
}
