// Stand-in for the host platform's DefaultExecutionResult: a started process, its console and the actions of its run tab.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultExecutionResult implements ExecutionResult {
  private final ExecutionConsole myConsole;
  private final ProcessHandler myProcessHandler;
  private AnAction[] myActions;
  private final List<AnAction> myRestartActions = new ArrayList<>();

  public DefaultExecutionResult(@Nullable ExecutionConsole console, @NotNull ProcessHandler processHandler, AnAction @NotNull ... actions) {
    myConsole = console;
    myProcessHandler = processHandler;
    myActions = actions;
  }

  @Override
  public ExecutionConsole getExecutionConsole() {
    return myConsole;
  }

  @Override
  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  public AnAction @NotNull [] getActions() {
    return myActions;
  }

  public AnAction @NotNull [] getRestartActions() {
    return myRestartActions.toArray(AnAction.EMPTY_ARRAY);
  }

  public void setRestartActions(AnAction @NotNull ... restartActions) {
    myRestartActions.clear();
    Collections.addAll(myRestartActions, restartActions);
  }

  public void setActions(AnAction @NotNull ... actions) {
    myActions = actions;
  }
}
