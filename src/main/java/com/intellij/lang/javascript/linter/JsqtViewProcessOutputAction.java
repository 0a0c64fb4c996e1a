/*
 * An intention that opens an information dialog with a linter process's command line, its stdout
 * and stderr, and its exit code, under the title given at construction. It is offered everywhere,
 * runs outside a write action, and uses one text both as its name and as its family name.
 */
package com.intellij.lang.javascript.linter;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * The fix of a failed linter run: shows the command line that ran and what the process printed.
 */
public class JsqtViewProcessOutputAction implements IntentionAction {
  private final @NotNull String myTitle;
  private final Icon myIcon;
  private final @NotNull GeneralCommandLine myCommandLine;
  private final @NotNull ProcessHandler myProcessHandler;
  private final @NotNull ProcessOutput myProcessOutput;

  public JsqtViewProcessOutputAction(@NotNull String title,
                                     Icon icon,
                                     @NotNull GeneralCommandLine commandLine,
                                     @NotNull ProcessHandler processHandler,
                                     @NotNull ProcessOutput processOutput) {
    myTitle = title;
    myIcon = icon;
    myCommandLine = commandLine;
    myProcessHandler = processHandler;
    myProcessOutput = processOutput;
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message("javascript.linter.action.show.output");
  }

  @Override
  public @NotNull String getFamilyName() {
    // Every instance has the same text, so the family name can be that same string.
    return getText();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Offered whatever the editor or file, both of which may be null and are not read here.
    return true;
  }

  /**
   * The command line, then the output and the errors the process printed, then its exit code.
   */
  private @NotNull String getOutputText() {
    // Stdout and stderr are joined with no separator between them, so output that does not end in
    // a newline runs straight into the error text. For example, stdout "a" and stderr "b" appear
    // as "ab", followed by a newline and then the exit-code message.
    return myCommandLine.getCommandLineString() + "\n\n" + myProcessOutput.getStdout() + myProcessOutput.getStderr() +
           "\n" + JavaScriptBundle.message("javascript.linter.process.exit.code", myProcessOutput.getExitCode());
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    Messages.showInfoMessage(getOutputText(), myTitle);
  }

  @Override
  public boolean startInWriteAction() {
    // Invoking only shows a dialog and edits no document, so no write action is needed.
    return false;
  }
}
