// Stand-in for the host platform's StackOverflowPreventedException: thrown where an endless recursion is detected and stopped.
package com.intellij.openapi.util;

public class StackOverflowPreventedException extends RuntimeException {
  public StackOverflowPreventedException(String message) {
    super(message);
  }
}
