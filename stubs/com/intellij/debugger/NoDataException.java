// Stand-in for the host Java debugger's NoDataException: a position manager has nothing for this position or location.
package com.intellij.debugger;

public class NoDataException extends RuntimeException {
  public static final NoDataException INSTANCE = new NoDataException();
}
