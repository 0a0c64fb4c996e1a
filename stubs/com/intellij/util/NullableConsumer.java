// Stand-in for the host platform's NullableConsumer: a consumer that may be given null.
package com.intellij.util;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface NullableConsumer<T> extends Consumer<T> {
  @Override
  void consume(@Nullable T t);
}
