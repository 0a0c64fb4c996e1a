// Stand-in for the host platform's ThrowableConsumer: a consumer that may throw T.
package com.intellij.util;

@FunctionalInterface
public interface ThrowableConsumer<S, T extends Throwable> {
  void consume(S s) throws T;
}
