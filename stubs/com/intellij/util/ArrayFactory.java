// Stand-in for the host platform's ArrayFactory: makes a typed array of a given length.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ArrayFactory<T> {
  T @NotNull [] create(int count);
}
