// Stand-in for the host platform's TerminateRemoteProcessDialog: asks whether to stop a running process; with no one to ask, it is stopped.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.ide.ProcessCloseConfirmation;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TerminateRemoteProcessDialog {
  private TerminateRemoteProcessDialog() {
  }

  public static @Nullable ProcessCloseConfirmation show(@NotNull Project project, @NotNull String sessionName, @NotNull ProcessHandler processHandler) {
    return ProcessCloseConfirmation.TERMINATE;
  }
}
