// Stand-in for the host platform's Getter: gives a value on request.
package com.intellij.openapi.util;

import java.util.function.Supplier;

@FunctionalInterface
public interface Getter<A> extends Supplier<A> {
  @Override
  A get();
}
