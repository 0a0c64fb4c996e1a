// Stand-in for the host platform's SlowOperations: marks code allowed to do slow work on the EDT.
package com.intellij.util;

import java.util.function.Supplier;

public final class SlowOperations {
  private SlowOperations() {
  }

  public static <T> T allowSlowOperations(Supplier<T> supplier) {
    return supplier.get();
  }
}
