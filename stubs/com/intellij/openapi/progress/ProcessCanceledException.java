// Stand-in for the host platform's ProcessCanceledException: thrown when a running task is cancelled.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException implements com.intellij.openapi.diagnostic.ControlFlowException {
  public ProcessCanceledException() {
  }

  public ProcessCanceledException(Throwable cause) {
    super(cause);
  }
}
