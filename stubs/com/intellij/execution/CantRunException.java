// Stand-in for the host platform's CantRunException: a run that cannot start, with the reason shown to the user.
package com.intellij.execution;

public class CantRunException extends ExecutionException {
  public CantRunException(String message) {
    super(message);
  }
}
