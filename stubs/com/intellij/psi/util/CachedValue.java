// Stand-in for the host platform's CachedValue: a value computed on demand and kept until its dependencies change.
package com.intellij.psi.util;

public interface CachedValue<T> {
  T getValue();

  /** The kept value while its dependencies are unchanged; null before it is computed or once they changed. */
  @org.jetbrains.annotations.Nullable com.intellij.openapi.util.Getter<T> getUpToDateOrNull();
}
