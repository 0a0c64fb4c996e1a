// Stand-in for the host platform's BaseConsoleExecuteActionHandler: runs what was typed into a language console.
package com.intellij.execution.console;

import org.jetbrains.annotations.NotNull;

public abstract class BaseConsoleExecuteActionHandler {
  private final boolean myPreserveMarkup;

  protected BaseConsoleExecuteActionHandler(boolean preserveMarkup) {
    myPreserveMarkup = preserveMarkup;
  }

  public boolean isEmptyCommandExecutionAllowed() {
    return true;
  }

  /** Takes the input out of the console's editor, adds it to the history, prints it and runs it. */
  public void runExecuteAction(@NotNull LanguageConsoleView consoleView) {
    beforeExecution(consoleView);
    String text = consoleView.getEditorDocument().getText();
    consoleView.setInputText("");
    ConsoleHistoryController.addToHistory(consoleView, text);
    consoleView.print(text + "\n", com.intellij.execution.ui.ConsoleViewContentType.USER_INPUT);
    execute(text, consoleView);
  }

  /** Runs the typed text; nothing by default. */
  protected void execute(@NotNull String text, @NotNull LanguageConsoleView console) {
  }

  protected void beforeExecution(@NotNull LanguageConsoleView consoleView) {
  }
}
