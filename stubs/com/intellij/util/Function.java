// Stand-in for the host platform's Function: a one-argument function.
package com.intellij.util;

@FunctionalInterface
public interface Function<Param, Result> {
  Result fun(Param param);
}
