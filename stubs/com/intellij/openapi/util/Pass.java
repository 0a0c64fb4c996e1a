// Stand-in for the host platform's Pass: a callback handed one value.
package com.intellij.openapi.util;

public abstract class Pass<T> {
  public abstract void pass(T t);
}
