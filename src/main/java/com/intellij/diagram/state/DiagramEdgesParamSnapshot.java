/*
 * Records a per-edge parameter object from every edge of a builder and later gives each record
 * back to the edge with the same identity. Factory walks builder.getEdgeObjects(), asks the
 * supplied EdgeParamSnapshotFactory for one record per edge and stores it under
 * DiagramEdgeIdentity; restore walks the builder's current edges and looks each one up. The map is
 * private and no method changes it after construction.
 */
package com.intellij.diagram.state;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramEdge;
import com.intellij.openapi.graph.util.Futures;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;

/**
 * Holds one parameter snapshot per diagram edge, keyed by edge identity.
 */
@Immutable
public final class DiagramEdgesParamSnapshot<P extends DiagramEdgesParamSnapshot.EdgeParamSnapshot> implements DiagramSnapshot {
  private final @NotNull Map<DiagramEdgeIdentity<Object>, P> myEdgesParam;

  private DiagramEdgesParamSnapshot(@NotNull Map<DiagramEdgeIdentity<Object>, P> edgesParam) {
    myEdgesParam = edgesParam;
  }

  public interface EdgeParamSnapshot {
    void restoreTo(@NotNull DiagramBuilder builder, @NotNull DiagramEdge<?> edge);
  }

  public interface EdgeParamSnapshotFactory<P extends EdgeParamSnapshot> {
    @NotNull
    P makeSnapshot(@NotNull DiagramBuilder builder, @NotNull DiagramEdge<?> edge);
  }

  public static final class Factory<P extends EdgeParamSnapshot> implements DiagramSnapshotFactory<DiagramEdgesParamSnapshot<P>> {
    private final @NotNull EdgeParamSnapshotFactory<P> myEdgeSnapshotFactory;

    private Factory(@NotNull EdgeParamSnapshotFactory<P> edgeSnapshotFactory) {
      myEdgeSnapshotFactory = edgeSnapshotFactory;
    }

    public static <P extends EdgeParamSnapshot> @NotNull Factory<P> create(@NotNull EdgeParamSnapshotFactory<P> edgeSnapshotFactory) {
      return new Factory<>(edgeSnapshotFactory);
    }

    @Override
    public @NotNull DiagramEdgesParamSnapshot<P> makeSnapshot(@NotNull DiagramBuilder builder) {
      Map<DiagramEdgeIdentity<Object>, P> params = new HashMap<>();
      for (DiagramEdge<?> edge : builder.getEdgeObjects()) {
        // Edges sharing an identity overwrite each other here, so only the last one's record
        // survives, and on restore every edge with that identity receives it.
        params.put(DiagramEdgeIdentity.of(edge), myEdgeSnapshotFactory.makeSnapshot(builder, edge));
      }
      return new DiagramEdgesParamSnapshot<>(params);
    }
  }

  public boolean containsRecordFor(@NotNull DiagramEdge<?> edge) {
    return myEdgesParam.containsKey(DiagramEdgeIdentity.of(edge));
  }

  @Override
  public @NotNull CompletableFuture<Void> restoreAsync(@NotNull DiagramBuilder builder) {
    // Runs the same loop as restore on the executor from Futures.inEdt(); the future completes
    // once every matching edge has been updated, or exceptionally if a restoreTo throws.
    return CompletableFuture.runAsync(() -> restore(builder), Futures.inEdt());
  }

  @Override
  public void restore(@NotNull DiagramBuilder builder) {
    for (DiagramEdge<?> edge : builder.getEdgeObjects()) {
      P param = myEdgesParam.get(DiagramEdgeIdentity.of(edge));
      // Edges added since the snapshot have no record and are left alone; recorded edges no longer
      // in the builder are simply never visited.
      if (param != null) {
        param.restoreTo(builder, edge);
      }
    }
  }
}
