// Stand-in for the host platform's ExecutionResult: a started process with the console that shows it.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;

public interface ExecutionResult {
  ExecutionConsole getExecutionConsole();

  ProcessHandler getProcessHandler();

  /** The actions the run tab shows for the process. */
  default com.intellij.openapi.actionSystem.AnAction[] getActions() {
    return com.intellij.openapi.actionSystem.AnAction.EMPTY_ARRAY;
  }
}
