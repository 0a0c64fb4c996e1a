// Stand-in for the host platform's ModalityUiUtil: runs code on the event thread, at once when already there.
package com.intellij.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import org.jetbrains.annotations.NotNull;

public final class ModalityUiUtil {
  private ModalityUiUtil() {
  }

  public static void invokeLaterIfNeeded(@NotNull ModalityState modalityState, @NotNull Runnable runnable) {
    if (ApplicationManager.getApplication().isDispatchThread()) {
      runnable.run();
    }
    else {
      ApplicationManager.getApplication().invokeLater(runnable, modalityState);
    }
  }
}
