package com.intellij.lang.javascript.findUsages;

/**
 * The read/write access detector of the dialects that register none of their own.
 */
public class JSDefaultReadWriteAccessDetector implements JSDialectSpecificReadWriteAccessDetector {
  public static final JSDefaultReadWriteAccessDetector INSTANCE = new JSDefaultReadWriteAccessDetector();

  protected JSDefaultReadWriteAccessDetector() {
  }
}
