/*
 * Abstract base that combines a node, an edge and a group-node parameter snapshot of one diagram
 * and forwards queries and restores to them. containsRecordFor is overloaded per element kind and
 * asks the matching sub-snapshot. restoreAsync chains the three asynchronous restores through
 * thenCompose. restore instead calls the three synchronous restores in the same order on the
 * calling thread. The nested Factory base wraps three per-element recorders into collection
 * factories that subclasses use to build the three sub-snapshots.
 */
package com.intellij.diagram.state;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.graph.builder.NodeGroupDescriptor;

import java.util.concurrent.CompletableFuture;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;

/**
 * One parameter record for each node, edge and group node of a diagram.
 */
@Immutable
public abstract class DiagramGraphElementsParamsSnapshot<N extends DiagramNodesParamSnapshot.NodeParamSnapshot,
  E extends DiagramEdgesParamSnapshot.EdgeParamSnapshot,
  G extends DiagramGroupNodesParamSnapshot.GroupNodeParamSnapshot> implements DiagramSnapshot {
  private final @NotNull DiagramNodesParamSnapshot<N> myNodesSnapshot;
  private final @NotNull DiagramEdgesParamSnapshot<E> myEdgesSnapshot;
  private final @NotNull DiagramGroupNodesParamSnapshot<G> myGroupNodesSnapshot;

  /**
   * Protected, so only subclasses construct it, passing the three sub-snapshots in this order.
   */
  protected DiagramGraphElementsParamsSnapshot(@NotNull DiagramNodesParamSnapshot<N> nodesSnapshot,
                                               @NotNull DiagramEdgesParamSnapshot<E> edgesSnapshot,
                                               @NotNull DiagramGroupNodesParamSnapshot<G> groupNodesSnapshot) {
    myNodesSnapshot = nodesSnapshot;
    myEdgesSnapshot = edgesSnapshot;
    myGroupNodesSnapshot = groupNodesSnapshot;
  }

  public boolean containsRecordFor(@NotNull DiagramNode<?> node) {
    return myNodesSnapshot.containsRecordFor(node);
  }

  public boolean containsRecordFor(@NotNull DiagramEdge<?> edge) {
    return myEdgesSnapshot.containsRecordFor(edge);
  }

  public boolean containsRecordFor(@NotNull NodeGroupDescriptor groupNode) {
    return myGroupNodesSnapshot.containsRecordFor(groupNode);
  }

  /**
   * Puts back the nodes, then the edges, then the group nodes.
   */
  @Override
  public @NotNull CompletableFuture<Void> restoreAsync(@NotNull DiagramBuilder builder) {
    return myNodesSnapshot.restoreAsync(builder)
      .thenCompose(__ -> myEdgesSnapshot.restoreAsync(builder))
      .thenCompose(__ -> myGroupNodesSnapshot.restoreAsync(builder));
  }

  @Override
  public void restore(@NotNull DiagramBuilder builder) {
    // Same order as restoreAsync, but each restore is called directly on the calling thread
    // instead of being chained through futures.
    myNodesSnapshot.restore(builder);
    myEdgesSnapshot.restore(builder);
    myGroupNodesSnapshot.restore(builder);
  }

  public abstract static class Factory<S extends DiagramGraphElementsParamsSnapshot<N, E, G>,
    N extends DiagramNodesParamSnapshot.NodeParamSnapshot,
    E extends DiagramEdgesParamSnapshot.EdgeParamSnapshot,
    G extends DiagramGroupNodesParamSnapshot.GroupNodeParamSnapshot> implements DiagramSnapshotFactory<S> {
    /**
     * Protected so that a subclass's makeSnapshot can take all three sub-snapshots from one
     * builder.
     */
    protected final @NotNull DiagramNodesParamSnapshot.Factory<N> myNodeSnapshotFactory;
    protected final @NotNull DiagramEdgesParamSnapshot.Factory<E> myEdgeSnapshotFactory;
    protected final @NotNull DiagramGroupNodesParamSnapshot.Factory<G> myGroupNodeSnapshotFactory;

    protected Factory(@NotNull DiagramNodesParamSnapshot.NodeParamSnapshotFactory<N> nodeParamSnapshotFactory,
                      @NotNull DiagramEdgesParamSnapshot.EdgeParamSnapshotFactory<E> edgeParamSnapshotFactory,
                      @NotNull DiagramGroupNodesParamSnapshot.GroupNodeParamSnapshotFactory<G> groupNodeParamSnapshotFactory) {
      // For nodes and edges, create wraps a recorder of a single element into a factory that
      // records every node or every edge of a builder.
      myNodeSnapshotFactory = DiagramNodesParamSnapshot.Factory.create(nodeParamSnapshotFactory);
      myEdgeSnapshotFactory = DiagramEdgesParamSnapshot.Factory.create(edgeParamSnapshotFactory);
      myGroupNodeSnapshotFactory = DiagramGroupNodesParamSnapshot.Factory.create(groupNodeParamSnapshotFactory);
    }
  }
}
