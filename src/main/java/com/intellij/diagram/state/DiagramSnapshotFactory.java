package com.intellij.diagram.state;

import com.intellij.diagram.DiagramBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Records one kind of diagram state from a builder.
 */
public interface DiagramSnapshotFactory<S extends DiagramSnapshot> {
  @NotNull
  S makeSnapshot(@NotNull DiagramBuilder builder);
}
