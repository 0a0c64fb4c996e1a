// Stand-in for the host platform's ProblemHighlightType: how an inspection problem is shown.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING,
  GENERIC_ERROR,
  ERROR,
  WEAK_WARNING,
  WARNING,
  INFORMATION,
  LIKE_DEPRECATED,
  LIKE_UNKNOWN_SYMBOL,
  LIKE_UNUSED_SYMBOL
}
