// Stand-in for the host platform's VcsException: a failed version-control command.
package com.intellij.openapi.vcs;

public class VcsException extends Exception {
  public VcsException(String message) {
    super(message);
  }
}
