// Stand-in for the host platform's Couple: a Pair of two values of one type.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public class Couple<T> extends Pair<T, T> {
  public Couple(T first, T second) {
    super(first, second);
  }

  public static <T> @NotNull Couple<T> of(T first, T second) {
    return new Couple<>(first, second);
  }
}
