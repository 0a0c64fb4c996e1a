// Stand-in for the host platform's ThreeState: yes, no or unsure.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public enum ThreeState {
  YES, NO, UNSURE;

  public static @NotNull ThreeState fromBoolean(boolean value) {
    return value ? YES : NO;
  }

  public boolean toBoolean() {
    if (this == UNSURE) throw new IllegalStateException("Must be or YES, or NO");
    return this == YES;
  }
}
