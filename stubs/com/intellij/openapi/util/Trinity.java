// Stand-in for the host platform's Trinity: three values.
package com.intellij.openapi.util;

import java.util.Objects;

/**
 * With no toString here, a Trinity prints as Object does, unlike the host platform's
 * <first,second,third> form.
 */
public class Trinity<A, B, C> {
  public final A first;
  public final B second;
  public final C third;

  public Trinity(A first, B second, C third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  public static <A, B, C> Trinity<A, B, C> create(A first, B second, C third) {
    return new Trinity<>(first, second, third);
  }

  public final A getFirst() {
    return first;
  }

  public final B getSecond() {
    return second;
  }

  public final C getThird() {
    return third;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Trinity<?, ?, ?> other
           && Objects.equals(first, other.first) && Objects.equals(second, other.second) && Objects.equals(third, other.third);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second, third);
  }
}
