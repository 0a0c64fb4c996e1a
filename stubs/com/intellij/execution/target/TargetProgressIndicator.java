// Stand-in for the host platform's TargetProgressIndicator: progress and cancellation while a run target is prepared.
package com.intellij.execution.target;

import org.jetbrains.annotations.NotNull;

public interface TargetProgressIndicator {
  void addText(@NotNull String text, @NotNull com.intellij.openapi.util.Key<?> outputType);

  default void addSystemLine(@NotNull String message) {
    addText(message + "\n", com.intellij.execution.process.ProcessOutputTypes.SYSTEM);
  }

  boolean isCanceled();

  void stop();

  boolean isStopped();
}
