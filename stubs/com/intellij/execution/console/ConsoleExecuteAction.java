// Stand-in for the host platform's ConsoleExecuteAction: the action that runs the input of a language console through its handler.
package com.intellij.execution.console;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the console input through the handler; update and execute look only at the editor-enabled
 * flag and the optional condition, and execute skips empty text the handler disallows.
 */
public class ConsoleExecuteAction extends DumbAwareAction {
  public static final String CONSOLE_EXECUTE_ACTION_ID = "Console.Execute";

  private final LanguageConsoleView myConsoleView;
  private final BaseConsoleExecuteActionHandler myExecuteActionHandler;
  private final Condition<? super LanguageConsoleView> myEnabledCondition;

  public ConsoleExecuteAction(@NotNull LanguageConsoleView consoleView, @NotNull BaseConsoleExecuteActionHandler executeActionHandler,
                              @Nullable Condition<? super LanguageConsoleView> enabledCondition) {
    super("Execute");
    myConsoleView = consoleView;
    myExecuteActionHandler = executeActionHandler;
    myEnabledCondition = enabledCondition;
    // the keymap's shortcut of Console.Execute
    setShortcutSet(new com.intellij.openapi.actionSystem.CustomShortcutSet(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0)));
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(isEnabled());
  }

  public boolean isEnabled() {
    return !myConsoleView.isConsoleEditorEnabled() || myEnabledCondition == null || myEnabledCondition.value(myConsoleView);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    execute();
  }

  public void execute() {
    if (!isEnabled()) return;
    String text = myConsoleView.getEditorDocument().getText();
    if (text.isEmpty() && !myExecuteActionHandler.isEmptyCommandExecutionAllowed()) return;
    myExecuteActionHandler.runExecuteAction(myConsoleView);
  }
}
