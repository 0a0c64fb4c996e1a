// Stand-in for the host platform's Conditions: common Condition combinators.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

/**
 * The conditions are lambdas that test lazily; and/or short-circuit, and is uses Objects.equals.
 */
public final class Conditions {
  private Conditions() {
  }

  public static <T> @NotNull Condition<T> alwaysTrue() {
    return t -> true;
  }

  public static <T> @NotNull Condition<T> alwaysFalse() {
    return t -> false;
  }

  public static <T> @NotNull Condition<T> not(@NotNull Condition<? super T> c) {
    return t -> !c.value(t);
  }

  public static <T> @NotNull Condition<T> and(@NotNull Condition<? super T> c1, @NotNull Condition<? super T> c2) {
    return t -> c1.value(t) && c2.value(t);
  }

  public static <T> @NotNull Condition<T> or(@NotNull Condition<? super T> c1, @NotNull Condition<? super T> c2) {
    return t -> c1.value(t) || c2.value(t);
  }

  public static <T> @NotNull Condition<T> instanceOf(@NotNull Class<?> clazz) {
    return clazz::isInstance;
  }

  public static <T> @NotNull Condition<T> is(T option) {
    return t -> java.util.Objects.equals(t, option);
  }
}
