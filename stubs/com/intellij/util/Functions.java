// Stand-in for the host platform's Functions: ready-made Function instances.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class Functions {
  private Functions() {
  }

  /** The function that returns its argument. */
  public static <T> @NotNull Function.Mono<T> id() {
    return t -> t;
  }
}
