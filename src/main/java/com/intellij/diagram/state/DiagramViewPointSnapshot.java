/*
 * Captures a diagram's zoom level and view center so they can be applied again later. Factory
 * builds a snapshot from a builder's current state. restoreAsync sets the zoom, then the center,
 * inside a Runnable given to Futures.runInEdtAsync, and returns that call's future. The factory's
 * shared empty snapshot restores nothing.
 */
package com.intellij.diagram.state;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.openapi.graph.util.Futures;

import java.awt.geom.Point2D;
import java.util.concurrent.CompletableFuture;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnstableApiUsage")
@Immutable
public class DiagramViewPointSnapshot implements DiagramSnapshot {

  private final double myZoom;
  @NotNull
  private final Point2D myCenterPoint;

  /**
   * Protected, so instances come from Factory or subclasses; the point reference is kept as
   * passed, not copied here.
   */
  protected DiagramViewPointSnapshot(final double zoom, final @NotNull Point2D centerPoint) {
    myZoom = zoom;
    myCenterPoint = centerPoint;
  }

  @Override
  public @NotNull CompletableFuture<Void> restoreAsync(final @NotNull DiagramBuilder builder) {
    // Zoom is set before the center; the caller gets the future returned by runInEdtAsync.
    return Futures.runInEdtAsync((Runnable)() -> {
      builder.setZoom(myZoom);
      builder.getView().setCenter(myCenterPoint.getX(), myCenterPoint.getY());
    });
  }

  public final static class Factory implements DiagramSnapshotFactory<DiagramViewPointSnapshot> {

    private static final @NotNull Factory INSTANCE = new Factory();

    /**
     * The zero zoom and origin are never applied because restoreAsync is overridden to return an
     * already completed future, so restoring this snapshot leaves the view as it is.
     */
    private static final @NotNull DiagramViewPointSnapshot EMPTY = new DiagramViewPointSnapshot(0, new Point2D.Double()) {
      @Override
      public @NotNull CompletableFuture<Void> restoreAsync(final @NotNull DiagramBuilder builder) {
        return CompletableFuture.completedFuture(null);
      }
    };


    public static @NotNull Factory getInstance() {
      return INSTANCE;
    }

    @Override
    public @NotNull DiagramViewPointSnapshot makeSnapshot(final @NotNull DiagramBuilder builder) {
      return new DiagramViewPointSnapshot(builder.getZoom(), builder.getView().getCenter());
    }

    public @NotNull DiagramViewPointSnapshot getEmptySnapshot() {
      return EMPTY;
    }
  }
}
