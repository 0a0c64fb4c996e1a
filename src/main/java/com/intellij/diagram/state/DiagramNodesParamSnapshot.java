/*
 * Records a per-node parameter object from every node of a builder and gives each record back to
 * the node with the same identity. Factory iterates builder.getNodeObjects(), asks the supplied
 * NodeParamSnapshotFactory for one record per node and keys it by DiagramNodeIdentity; restore
 * iterates the builder's current nodes and applies whichever records match. No method changes the
 * map after construction.
 */
package com.intellij.diagram.state;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.graph.util.Futures;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;

/**
 * Holds one parameter snapshot per diagram node, keyed by node identity.
 */
@Immutable
public final class DiagramNodesParamSnapshot<P extends DiagramNodesParamSnapshot.NodeParamSnapshot> implements DiagramSnapshot {
  private final @NotNull Map<DiagramNodeIdentity<Object>, P> myNodesParam;

  private DiagramNodesParamSnapshot(@NotNull Map<DiagramNodeIdentity<Object>, P> nodesParam) {
    myNodesParam = nodesParam;
  }

  public interface NodeParamSnapshot {
    void restoreTo(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node);
  }

  public interface NodeParamSnapshotFactory<P extends NodeParamSnapshot> {
    @NotNull
    P makeSnapshot(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node);
  }

  public static final class Factory<P extends NodeParamSnapshot> implements DiagramSnapshotFactory<DiagramNodesParamSnapshot<P>> {
    private final @NotNull NodeParamSnapshotFactory<P> myNodeSnapshotFactory;

    private Factory(@NotNull NodeParamSnapshotFactory<P> nodeSnapshotFactory) {
      myNodeSnapshotFactory = nodeSnapshotFactory;
    }

    public static <P extends NodeParamSnapshot> @NotNull Factory<P> create(@NotNull NodeParamSnapshotFactory<P> nodeSnapshotFactory) {
      return new Factory<>(nodeSnapshotFactory);
    }

    @Override
    public @NotNull DiagramNodesParamSnapshot<P> makeSnapshot(@NotNull DiagramBuilder builder) {
      Map<DiagramNodeIdentity<Object>, P> params = new HashMap<>();
      for (DiagramNode<?> node : builder.getNodeObjects()) {
        // Two nodes with equal provider ID and identifying element collide: the later record
        // replaces the earlier one, and both nodes receive it on restore.
        params.put(DiagramNodeIdentity.of(node), myNodeSnapshotFactory.makeSnapshot(builder, node));
      }
      return new DiagramNodesParamSnapshot<>(params);
    }
  }

  public boolean containsRecordFor(@NotNull DiagramNode<?> node) {
    // Builds a fresh identity from the node, so a node recreated with the same provider and
    // element still reports a record.
    return myNodesParam.containsKey(DiagramNodeIdentity.of(node));
  }

  @Override
  public @NotNull CompletableFuture<Void> restoreAsync(@NotNull DiagramBuilder builder) {
    // Defers the restore loop to the executor from Futures.inEdt(); the returned future completes
    // when that loop ends, or exceptionally if a restoreTo throws.
    return CompletableFuture.runAsync(() -> restore(builder), Futures.inEdt());
  }

  @Override
  public void restore(@NotNull DiagramBuilder builder) {
    for (DiagramNode<?> node : builder.getNodeObjects()) {
      P param = myNodesParam.get(DiagramNodeIdentity.of(node));
      if (param != null) {
        param.restoreTo(builder, node);
      }
    }
  }
}
