// Stand-in for the host platform's IncorrectOperationException: a change to the code model that can't be made.
package com.intellij.util;

public class IncorrectOperationException extends RuntimeException {
  public IncorrectOperationException() {
  }

  public IncorrectOperationException(String message) {
    super(message);
  }
}
