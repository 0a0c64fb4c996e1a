// Stand-in for the host platform's ThrowableNotNullFunction: a function to a non-null result that may throw E.
package com.intellij.openapi.util;

@FunctionalInterface
public interface ThrowableNotNullFunction<Param, Result, E extends Throwable> {
  Result fun(Param param) throws E;
}
