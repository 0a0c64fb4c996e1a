// Stand-in for the host platform's CompletionType: the kind of code completion invoked.
package com.intellij.codeInsight.completion;

public enum CompletionType {
  BASIC, SMART
}
