// Stand-in for the host platform's RunContentDescriptor: a run's tab in the Run window, with the process it shows.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.Nullable;

public class RunContentDescriptor implements Disposable {
  private final ProcessHandler myProcessHandler;
  private final String myDisplayName;
  private ExecutionConsole myExecutionConsole;

  public RunContentDescriptor(@Nullable ProcessHandler processHandler, @Nullable String displayName) {
    myProcessHandler = processHandler;
    myDisplayName = displayName;
  }

  public RunContentDescriptor(@Nullable ExecutionConsole executionConsole, @Nullable ProcessHandler processHandler,
                              @Nullable javax.swing.JComponent component, @Nullable String displayName) {
    this(processHandler, displayName);
    myExecutionConsole = executionConsole;
  }

  public @Nullable ExecutionConsole getExecutionConsole() {
    return myExecutionConsole;
  }

  public @Nullable ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  public @Nullable String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public void dispose() {
  }
}
