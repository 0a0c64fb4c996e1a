package com.intellij.uml.utils;

import com.intellij.openapi.progress.ProgressIndicator;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiagramProgressUtil {
  private DiagramProgressUtil() {
  }

  /**
   * Stops here if the building was cancelled, else shows the next stage's text; does nothing without an indicator.
   */
  public static void checkAndSetText(@Nullable ProgressIndicator indicator, @NotNull @Nls String text) {
    if (indicator == null) return;
    indicator.checkCanceled();
    indicator.setText(text);
  }
}
