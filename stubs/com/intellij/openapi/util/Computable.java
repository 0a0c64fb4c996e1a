// Stand-in for the host platform's Computable: a supplier of one value.
package com.intellij.openapi.util;

import java.util.function.Supplier;

@FunctionalInterface
public interface Computable<T> extends Supplier<T> {
  T compute();

  @Override
  default T get() {
    return compute();
  }
}
