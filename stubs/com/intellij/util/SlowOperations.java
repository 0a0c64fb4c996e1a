// Stand-in for the host platform's SlowOperations: marks code allowed to do slow work on the EDT.
package com.intellij.util;

import java.util.function.Supplier;

public final class SlowOperations {
  private SlowOperations() {
  }

  public static <T> T allowSlowOperations(Supplier<T> supplier) {
    return supplier.get();
  }

  /** Marks a known slow operation on the EDT; the stand-in checks nothing, so the section is empty. */
  public static com.intellij.openapi.application.AccessToken knownIssue(String ytIssueId) {
    return com.intellij.openapi.application.AccessToken.EMPTY_ACCESS_TOKEN;
  }
}
