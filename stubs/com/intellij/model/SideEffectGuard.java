// Stand-in for the host platform's SideEffectGuard: forbids side effects during previews; the stand-in runs no previews, so all are allowed.
package com.intellij.model;

import org.jetbrains.annotations.NotNull;

public final class SideEffectGuard {
  private SideEffectGuard() {
  }

  public static void checkSideEffectAllowed(@NotNull EffectType effectType) {
  }

  public enum EffectType {
    EXEC
  }
}
