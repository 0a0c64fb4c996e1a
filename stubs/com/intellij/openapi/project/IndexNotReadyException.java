// Stand-in for the host platform's IndexNotReadyException: thrown when indexes are needed while they are built.
package com.intellij.openapi.project;

public class IndexNotReadyException extends RuntimeException {
  public IndexNotReadyException() {
  }

  public static IndexNotReadyException create() {
    return new IndexNotReadyException();
  }
}
