// Stand-in for the host platform's Ref: a mutable holder of one value.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public class Ref<T> {
  private T myValue;

  public Ref() {
  }

  public Ref(T value) {
    myValue = value;
  }

  public static <T> @NotNull Ref<T> create() {
    return new Ref<>();
  }

  public static <T> @NotNull Ref<T> create(T value) {
    return new Ref<>(value);
  }

  public static <T> T deref(Ref<T> ref) {
    return ref == null ? null : ref.get();
  }

  public final boolean isNull() {
    return myValue == null;
  }

  public final T get() {
    return myValue;
  }

  public final void set(T value) {
    myValue = value;
  }

  /**
   * A null value returns true here, while the platform returns false for a null value.
   */
  public final boolean setIfNull(T value) {
    if (myValue != null) return false;
    myValue = value;
    return true;
  }

  @Override
  public String toString() {
    return String.valueOf(myValue);
  }
}
