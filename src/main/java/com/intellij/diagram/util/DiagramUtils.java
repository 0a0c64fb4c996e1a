/*
 * Deprecated static helper that keeps an older entry point working by forwarding dependency
 * pruning to DiagramAlgorithmsService.
 */
package com.intellij.diagram.util;

import com.intellij.diagram.DiagramDataView;
import com.intellij.diagram.DiagramNode;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * @deprecated use {@link DiagramAlgorithmsService} instead
 */
@Deprecated(forRemoval = true)
public final class DiagramUtils {
  private DiagramUtils() {
  }

  @Deprecated
  public static <T> void removeNonSelectedDependencies(final @NotNull DiagramDataView<T> diagramDataView,
                                                       final @NotNull List<DiagramNode> selectedNodes) {
    // Passes both arguments unchanged to the service singleton, so its behavior matches
    // DiagramAlgorithmsService exactly.
    DiagramAlgorithmsService.getInstance().removeNonSelectedDependencies(diagramDataView, selectedNodes);
  }
}
