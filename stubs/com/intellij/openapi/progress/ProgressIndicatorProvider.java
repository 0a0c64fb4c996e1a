// Stand-in for the host platform's ProgressIndicatorProvider: the progress indicator the calling thread runs under.
package com.intellij.openapi.progress;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgressIndicatorProvider {
  private static final ProgressIndicatorProvider INSTANCE = new ProgressIndicatorProvider();

  public static @NotNull ProgressIndicatorProvider getInstance() {
    return INSTANCE;
  }

  public @Nullable ProgressIndicator getProgressIndicator() {
    return ProgressManager.getInstance().getProgressIndicator();
  }
}
