// Stand-in for the host platform's ParameterizedCachedValue: a value computed from a parameter, kept until a dependency changes.
package com.intellij.psi.util;

public interface ParameterizedCachedValue<T, P> {
  T getValue(P param);
}
