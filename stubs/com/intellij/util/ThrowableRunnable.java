// Stand-in for the host platform's ThrowableRunnable: a block that may throw T.
package com.intellij.util;

@FunctionalInterface
public interface ThrowableRunnable<T extends Throwable> {
  void run() throws T;
}
