// Stand-in for the host platform's ThrowableNotNullFunction: a function to a non-null result that may throw E.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ThrowableNotNullFunction<Param, Result, E extends Throwable> {
  @NotNull Result fun(Param param) throws E;
}
