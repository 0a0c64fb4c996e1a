// Stand-in for the host platform's ThrowableComputable: a supplier that may throw E.
package com.intellij.openapi.util;

@FunctionalInterface
public interface ThrowableComputable<T, E extends Throwable> {
  T compute() throws E;
}
