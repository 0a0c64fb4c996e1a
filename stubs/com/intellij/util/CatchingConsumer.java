// Stand-in for the host platform's CatchingConsumer: receives either a result or the exception that replaced it.
package com.intellij.util;

public interface CatchingConsumer<T, E extends Exception> {
  void consume(T t);

  void consume(E e);
}
