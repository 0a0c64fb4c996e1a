// Stand-in for JCEF's BoolRef: a boolean that a handler may set for its caller.
package org.cef.misc;

public class BoolRef {
  private boolean myValue;

  public void set(boolean value) {
    myValue = value;
  }

  public boolean get() {
    return myValue;
  }
}
