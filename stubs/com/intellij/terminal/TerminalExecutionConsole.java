// Stand-in for the host platform's TerminalExecutionConsole: a console for a process run in a pseudo-terminal (here a plain console).
package com.intellij.terminal;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TerminalExecutionConsole extends ConsoleViewImpl {
  public TerminalExecutionConsole(@NotNull Project project, @Nullable ProcessHandler processHandler) {
    super(project, true);
    if (processHandler != null) attachToProcess(processHandler);
  }

  /** Attaches the console; whether input typed in it goes to the process plays no part here. */
  public void attachToProcess(@NotNull ProcessHandler processHandler, boolean attachToProcessOutput) {
    super.attachToProcess(processHandler);
  }
}
