// Stand-in for the host platform's RuntimeExceptionWithAttachments: a runtime exception the host reports with extra files attached.
package com.intellij.openapi.diagnostic;

public class RuntimeExceptionWithAttachments extends RuntimeException {
  public RuntimeExceptionWithAttachments(String message) {
    super(message);
  }

  private Attachment[] myAttachments = new Attachment[0];

  public RuntimeExceptionWithAttachments(String message, Attachment... attachments) {
    this(message, null, attachments);
  }

  public RuntimeExceptionWithAttachments(String message, Throwable cause, Attachment... attachments) {
    super(message, cause);
    myAttachments = attachments;
  }

  public Attachment[] getAttachments() {
    return myAttachments;
  }
}
