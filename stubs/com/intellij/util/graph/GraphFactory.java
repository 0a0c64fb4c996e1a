// Stand-in for the host platform's GraphFactory: makes networks, here Guava's.
package com.intellij.util.graph;

import com.google.common.graph.EndpointPair;
import com.google.common.graph.NetworkBuilder;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Builds directed networks backed by Guava's; parallel edges and self-loops stay off unless
 * enabled, and the result forwards only adding edges and reading nodes, edges and endpoints.
 */
public final class GraphFactory {
  private static final GraphFactory INSTANCE = new GraphFactory();

  public static @NotNull GraphFactory getInstance() {
    return INSTANCE;
  }

  public <N, E> @NotNull Network<N, E> emptyNetwork() {
    return directedNetwork().build();
  }

  public @NotNull DirectedNetworkBuilder directedNetwork() {
    return new DirectedNetworkBuilder();
  }

  public static final class DirectedNetworkBuilder {
    private boolean myAllowsParallelEdges;
    private boolean myAllowsSelfLoops;

    public @NotNull DirectedNetworkBuilder allowsParallelEdges(boolean allowsParallelEdges) {
      myAllowsParallelEdges = allowsParallelEdges;
      return this;
    }

    public @NotNull DirectedNetworkBuilder allowsSelfLoops(boolean allowsSelfLoops) {
      myAllowsSelfLoops = allowsSelfLoops;
      return this;
    }

    public <N, E> @NotNull MutableNetwork<N, E> build() {
      com.google.common.graph.MutableNetwork<N, E> network =
        NetworkBuilder.directed().allowsParallelEdges(myAllowsParallelEdges).allowsSelfLoops(myAllowsSelfLoops).build();
      return new MutableNetwork<>() {
        @Override
        public boolean addEdge(@NotNull N nodeU, @NotNull N nodeV, @NotNull E edge) {
          return network.addEdge(nodeU, nodeV, edge);
        }

        @Override
        public @NotNull Set<N> nodes() {
          return network.nodes();
        }

        @Override
        public @NotNull Set<E> edges() {
          return network.edges();
        }

        @Override
        public @NotNull EndpointPair<N> incidentNodes(E edge) {
          return network.incidentNodes(edge);
        }
      };
    }
  }
}
