// Stand-in for the host platform's CachedValue: a value computed on demand and kept until its dependencies change.
package com.intellij.psi.util;

public interface CachedValue<T> {
  T getValue();
}
