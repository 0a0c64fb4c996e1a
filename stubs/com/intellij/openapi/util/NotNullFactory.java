// Stand-in for the host platform's NotNullFactory: makes a non-null value on request.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface NotNullFactory<T> {
  @NotNull T create();
}
