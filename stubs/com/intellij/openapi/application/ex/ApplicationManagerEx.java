// Stand-in for the host platform's ApplicationManagerEx: reaches the application's extended flags (ApplicationEx).
package com.intellij.openapi.application.ex;

import org.jetbrains.annotations.NotNull;

public final class ApplicationManagerEx {
  private static final ApplicationEx ourApplicationEx = new ApplicationEx();

  private ApplicationManagerEx() {
  }

  public static @NotNull ApplicationEx getApplicationEx() {
    return ourApplicationEx;
  }
}
