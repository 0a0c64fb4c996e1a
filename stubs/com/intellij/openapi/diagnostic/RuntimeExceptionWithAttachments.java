// Stand-in for the host platform's RuntimeExceptionWithAttachments: a runtime exception the host reports with extra files attached.
package com.intellij.openapi.diagnostic;

public class RuntimeExceptionWithAttachments extends RuntimeException {
  public RuntimeExceptionWithAttachments(String message) {
    super(message);
  }
}
