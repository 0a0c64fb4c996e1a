// Stand-in for the host platform's CommitStepException: a wizard step refusing to be left, with the message shown.
package com.intellij.ide.wizard;

public class CommitStepException extends Exception {
  public CommitStepException(String message) {
    super(message);
  }
}
