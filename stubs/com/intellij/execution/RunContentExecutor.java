// Stand-in for the host platform's RunContentExecutor: shows a running process in a Run window (here: keeps a run descriptor and starts the handler).
package com.intellij.execution;

import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class RunContentExecutor {
  private final Project myProject;
  private final ProcessHandler myProcess;
  private final List<Filter> myFilters = new ArrayList<>();
  private String myTitle = "Run";

  public RunContentExecutor(@NotNull Project project, @NotNull ProcessHandler process) {
    myProject = project;
    myProcess = process;
  }

  public @NotNull RunContentExecutor withFilter(@NotNull Filter filter) {
    myFilters.add(filter);
    return this;
  }

  public @NotNull RunContentExecutor withTitle(@Nullable String title) {
    if (title != null) myTitle = title;
    return this;
  }

  public @NotNull RunContentExecutor withFocusToolWindow(boolean focusToolWindow) {
    return this;
  }

  public @NotNull List<Filter> getFilters() {
    return myFilters;
  }

  /**
   * Unlike the platform's executor, this stub builds no console, so the kept filters are never
   * applied, and the focus flag is ignored.
   */
  public void run() {
    RunContentManager.getInstance(myProject).showRunContent(DefaultRunExecutor.getRunExecutorInstance(),
                                                            new RunContentDescriptor(myProcess, myTitle));
    myProcess.startNotify();
  }
}
