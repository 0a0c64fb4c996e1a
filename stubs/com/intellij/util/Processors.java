// Stand-in for the host platform's Processors: ready-made processors.
package com.intellij.util;

import com.intellij.openapi.progress.ProgressManager;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public final class Processors {
  private Processors() {
  }

  /** Adds each element to the collection; a cancelled process stops it. */
  public static <T> @NotNull Processor<T> cancelableCollectProcessor(@NotNull Collection<T> collection) {
    return element -> {
      ProgressManager.checkCanceled();
      collection.add(element);
      return true;
    };
  }
}
