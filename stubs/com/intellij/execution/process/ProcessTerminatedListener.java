// Stand-in for the host platform's ProcessTerminatedListener: writes "Process finished with exit code N" when the process ends.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

public final class ProcessTerminatedListener implements ProcessListener {
  private ProcessTerminatedListener() {
  }

  public static void attach(@NotNull ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessTerminatedListener());
  }

  /** As {@link #attach(ProcessHandler)}; the project plays no part here. */
  public static void attach(@NotNull ProcessHandler processHandler, @org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project project) {
    attach(processHandler);
  }

  @Override
  public void processTerminated(@NotNull ProcessEvent event) {
    event.getProcessHandler().notifyTextAvailable("\nProcess finished with exit code " + event.getExitCode() + "\n", ProcessOutputTypes.SYSTEM);
  }
}
