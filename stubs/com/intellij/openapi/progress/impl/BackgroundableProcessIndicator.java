// Stand-in for the host platform's BackgroundableProcessIndicator: the progress of a task that may go to the background (shown nowhere here).
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BackgroundableProcessIndicator extends EmptyProgressIndicator implements com.intellij.openapi.Disposable {
  public BackgroundableProcessIndicator(@Nullable Project project,
                                        @NotNull String progressTitle,
                                        @Nullable String cancelButtonText,
                                        @Nullable String backgroundStopTooltip,
                                        boolean cancellable) {
    setText(progressTitle);
  }

  public BackgroundableProcessIndicator(@NotNull com.intellij.openapi.progress.Task.Backgroundable task) {
    setText(task.getTitle());
  }

  @Override
  public void dispose() {
  }
}
