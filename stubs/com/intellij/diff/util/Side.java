// Stand-in for the host platform's Side: the left or right side of a two-sided diff.
package com.intellij.diff.util;

public enum Side {
  LEFT(0),
  RIGHT(1);

  private final int myIndex;

  Side(int index) {
    myIndex = index;
  }

  public int getIndex() {
    return myIndex;
  }

  public Side other() {
    return this == LEFT ? RIGHT : LEFT;
  }
}
