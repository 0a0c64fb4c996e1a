// Stand-in for the host platform's IntRef: a mutable int holder.
package com.intellij.openapi.util;

public final class IntRef {
  private int myValue;

  public IntRef() {
    this(0);
  }

  public IntRef(int value) {
    myValue = value;
  }

  public int get() {
    return myValue;
  }

  public void set(int value) {
    myValue = value;
  }

  public void inc() {
    myValue++;
  }
}
