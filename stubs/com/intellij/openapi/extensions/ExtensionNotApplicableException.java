// Stand-in for the host platform's ExtensionNotApplicableException: thrown by an extension's constructor to say it does not apply here.
package com.intellij.openapi.extensions;

public final class ExtensionNotApplicableException extends RuntimeException {
  private ExtensionNotApplicableException() {
    super(null, null, false, false);
  }

  public static ExtensionNotApplicableException create() {
    return new ExtensionNotApplicableException();
  }
}
