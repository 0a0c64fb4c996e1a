// Stand-in for the host platform's CompletionParameters: where code completion was invoked.
package com.intellij.codeInsight.completion;

public final class CompletionParameters {
  private final int myOffset;

  public CompletionParameters(int offset) {
    myOffset = offset;
  }

  /** The caret offset in the original file. */
  public int getOffset() {
    return myOffset;
  }
}
