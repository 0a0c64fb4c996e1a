// Stand-in for the host platform's ExceptionUtil: helpers over exception cause chains.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExceptionUtil {
  private ExceptionUtil() {
  }

  /**
   * Whether the exception or one of its causes is of the given class.
   */
  public static boolean causedBy(@Nullable Throwable e, @NotNull Class<?> klass) {
    for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
      if (klass.isInstance(t)) return true;
    }
    return false;
  }
}
