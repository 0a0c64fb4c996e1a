package com.intellij.diagram.state;

import com.intellij.diagram.DiagramBuilder;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * A recorded state of a diagram that can be put back onto a builder.
 */
public interface DiagramSnapshot {
  @NotNull
  CompletableFuture<Void> restoreAsync(@NotNull DiagramBuilder builder);

  default void restore(@NotNull DiagramBuilder builder) {
    restoreAsync(builder);
  }
}
