// Stand-in for the host platform's xmlb Accessor: one read-write property of a settings bean.
package com.intellij.util.xmlb;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Type;

public interface Accessor {
  @NotNull String getName();

  @NotNull Type getGenericType();

  Object read(@NotNull Object bean);

  void set(@NotNull Object bean, Object value);
}
