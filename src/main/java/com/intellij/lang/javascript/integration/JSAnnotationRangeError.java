package com.intellij.lang.javascript.integration;

/**
 * An error that also knows where it ends; line and column are 0-based like the start's.
 */
public interface JSAnnotationRangeError extends JSAnnotationError {
  int getEndLine();

  int getEndColumn();
}
