// Stand-in for the host platform's ScriptRunnerUtil: ending a script's process.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScriptRunnerUtil {
  private ScriptRunnerUtil() {
  }

  /** Asks the process to end and waits up to the timeout for it. */
  public static void terminateProcessHandler(@NotNull ProcessHandler processHandler, long millisTimeout, @Nullable String commandLine) {
    if (processHandler.isProcessTerminated()) return;
    processHandler.destroyProcess();
    processHandler.waitFor(millisTimeout);
  }
}
