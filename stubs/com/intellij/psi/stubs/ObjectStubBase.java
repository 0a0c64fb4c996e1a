// Stand-in for the host platform's ObjectStubBase: a stub that knows its index in the file's stub tree (every StubBase is one).
package com.intellij.psi.stubs;

public abstract class ObjectStubBase<T> {
  private int myStubId = -1;

  /** A dangling stub has no place in a stub tree (its id was never assigned). */
  public boolean isDangling() {
    return myStubId < 0;
  }

  public int getStubId() {
    return myStubId;
  }

  public void setStubId(int stubId) {
    myStubId = stubId;
  }
}
