/*
 * Bundles four sub-snapshots taken from one builder (realizers, layout, selection and view point)
 * and restores them one after another. The singleton Factory takes each sub-snapshot through that
 * kind's own singleton factory, in the same order. restoreAsync chains their futures with
 * thenCompose, so a stage starts only when the previous one has finished. restore() is not
 * overridden, so it is the interface default, which starts restoreAsync and returns without
 * waiting.
 */
package com.intellij.diagram.state;

import com.intellij.diagram.DiagramBuilder;

import java.util.concurrent.CompletableFuture;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;

/**
 * Everything recorded about a diagram: the look of its elements, their layout, the selection and the
 * view point, restored in that order.
 */
@Immutable
public final class DiagramFullSnapshot implements DiagramSnapshot {
  private final @NotNull DiagramRealizersSnapshot myRealizersSnapshot;
  private final @NotNull DiagramLayoutSnapshot myLayoutSnapshot;
  private final @NotNull DiagramSelectionSnapshot mySelectionSnapshot;
  private final @NotNull DiagramViewPointSnapshot myViewPointSnapshot;

  private DiagramFullSnapshot(@NotNull DiagramRealizersSnapshot realizersSnapshot,
                              @NotNull DiagramLayoutSnapshot layoutSnapshot,
                              @NotNull DiagramSelectionSnapshot selectionSnapshot,
                              @NotNull DiagramViewPointSnapshot viewPointSnapshot) {
    myRealizersSnapshot = realizersSnapshot;
    myLayoutSnapshot = layoutSnapshot;
    mySelectionSnapshot = selectionSnapshot;
    myViewPointSnapshot = viewPointSnapshot;
  }

  public @NotNull DiagramLayoutSnapshot getLayoutSnapshot() {
    return myLayoutSnapshot;
  }

  public @NotNull DiagramSelectionSnapshot getSelectionSnapshot() {
    return mySelectionSnapshot;
  }

  @Override
  public @NotNull CompletableFuture<Void> restoreAsync(@NotNull DiagramBuilder builder) {
    // Layout is restored after realizers and before selection and view point. If one stage's
    // future fails, thenCompose skips the later stages and the returned future completes
    // exceptionally.
    return myRealizersSnapshot.restoreAsync(builder)
      .thenCompose(__ -> myLayoutSnapshot.restoreAsync(builder))
      .thenCompose(__ -> mySelectionSnapshot.restoreAsync(builder))
      .thenCompose(__ -> myViewPointSnapshot.restoreAsync(builder));
  }

  public static final class Factory implements DiagramSnapshotFactory<DiagramFullSnapshot> {
    /**
     * The factory is stateless, so one shared instance serves every builder.
     */
    private static final @NotNull Factory INSTANCE = new Factory();

    public static @NotNull Factory getInstance() {
      return INSTANCE;
    }

    @Override
    public @NotNull DiagramFullSnapshot makeSnapshot(@NotNull DiagramBuilder builder) {
      return new DiagramFullSnapshot(DiagramRealizersSnapshot.Factory.getInstance().makeSnapshot(builder),
                                     DiagramLayoutSnapshot.Factory.getInstance().makeSnapshot(builder),
                                     DiagramSelectionSnapshot.Factory.getInstance().makeSnapshot(builder),
                                     DiagramViewPointSnapshot.Factory.getInstance().makeSnapshot(builder));
    }
  }
}
