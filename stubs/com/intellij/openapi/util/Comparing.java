// Stand-in for the host platform's Comparing: null-safe comparison helpers.
package com.intellij.openapi.util;

import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class Comparing {
  private Comparing() {
  }

  public static <T> boolean equal(@Nullable T arg1, @Nullable T arg2) {
    return Objects.equals(arg1, arg2);
  }
}
