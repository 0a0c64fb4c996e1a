// Stand-in for the host platform's RunContentDescriptor: a run's tab in the Run window, with the process it shows.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.Nullable;

public class RunContentDescriptor implements Disposable {
  private final ProcessHandler myProcessHandler;
  private final String myDisplayName;
  private ExecutionConsole myExecutionConsole;
  private javax.swing.JComponent myComponent;
  private javax.swing.Icon myIcon;
  private com.intellij.openapi.actionSystem.AnAction[] myRestartActions = com.intellij.openapi.actionSystem.AnAction.EMPTY_ARRAY;
  private RunnerLayoutUi myRunnerLayoutUi;

  public RunContentDescriptor(@Nullable ProcessHandler processHandler, @Nullable String displayName) {
    myProcessHandler = processHandler;
    myDisplayName = displayName;
  }

  public RunContentDescriptor(@Nullable ExecutionConsole executionConsole, @Nullable ProcessHandler processHandler,
                              @Nullable javax.swing.JComponent component, @Nullable String displayName) {
    this(processHandler, displayName);
    myExecutionConsole = executionConsole;
    myComponent = component;
  }

  /** The activation callback is not kept (the stand-in shows no tabs to activate). */
  public RunContentDescriptor(@Nullable ExecutionConsole executionConsole, @Nullable ProcessHandler processHandler,
                              @Nullable javax.swing.JComponent component, @Nullable String displayName, @Nullable javax.swing.Icon icon,
                              @Nullable Runnable activationCallback, com.intellij.openapi.actionSystem.AnAction @Nullable [] restartActions) {
    this(executionConsole, processHandler, component, displayName);
    myIcon = icon;
    if (restartActions != null) myRestartActions = restartActions;
  }

  public @Nullable javax.swing.JComponent getComponent() {
    return myComponent;
  }

  public @Nullable javax.swing.Icon getIcon() {
    return myIcon;
  }

  public com.intellij.openapi.actionSystem.AnAction @org.jetbrains.annotations.NotNull [] getRestartActions() {
    return myRestartActions;
  }

  public @Nullable RunnerLayoutUi getRunnerLayoutUi() {
    return myRunnerLayoutUi;
  }

  public void setRunnerLayoutUi(@Nullable RunnerLayoutUi runnerLayoutUi) {
    myRunnerLayoutUi = runnerLayoutUi;
  }

  /** Whether the tab takes the focus when shown; the stand-in shows no tabs, so nothing reads it. */
  public void setAutoFocusContent(boolean autoFocusContent) {
  }

  /** The tab of the Run window that shows the run: none here, as runs are kept by RunContentManager without a Run window. */
  public @Nullable com.intellij.ui.content.Content getAttachedContent() {
    return null;
  }

  /** Whether the run's tab is kept out of the Run window. */
  public boolean isHiddenContent() {
    return false;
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
