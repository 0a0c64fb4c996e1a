// Stand-in for the host platform's Checks: argument and state checks.
package com.intellij.diagnostic;

public final class Checks {
  private Checks() {
  }

  public static void check(boolean condition) {
    if (!condition) throw new IllegalStateException("Check failed");
  }

  public static void require(boolean condition) {
    if (!condition) throw new IllegalArgumentException("Requirement failed");
  }
}
