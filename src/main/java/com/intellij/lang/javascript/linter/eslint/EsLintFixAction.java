/*
 * Provides ESLint's fix action, and, through the protected constructor, the same action for
 * another ESLint-based linter. It accepts JavaScript and TypeScript files by extension and saves
 * unsaved linter-config and package.json documents first. It then runs the external runner in fix
 * mode on each file, in a modal or background task. Each fixed text is set into the file's
 * document on the event dispatch thread inside a write command, so the change is not written to
 * disk, and for that reason no refresh follows.
 */
package com.intellij.lang.javascript.linter.eslint;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.linter.JSLinterConfiguration;
import com.intellij.lang.javascript.linter.JSLinterFixAction;
import com.intellij.lang.javascript.linter.JSLinterInput;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import icons.JavaScriptLanguageIcons;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs ESLint's fixes over a set of JavaScript files and writes each fixed text into the file's document.
 */
public class EsLintFixAction extends JSLinterFixAction {
  @NlsSafe
  private static final String LINTER_NAME = "ESLint";

  /**
   * Passed on to EslintExternalRunner. When true, the StandardJS package runs and the fixed text
   * is read from stdout rather than from ESLint's JSON report.
   */
  private final boolean myStandard;

  public EsLintFixAction() {
    this(LINTER_NAME, false);
  }

  protected EsLintFixAction(@NotNull @NlsSafe String linterName, boolean standard) {
    // The text supplier always returns linterName. The description is a bundle message with the
    // same name filled in.
    super(() -> linterName, JavaScriptBundle.messagePointer("eslint.action.fix.problems.description", linterName),
          JavaScriptLanguageIcons.FileTypes.Eslint);
    myStandard = standard;
  }

  /**
   * Changes are written straight into documents, so no file refresh is requested afterwards.
   */
  @Override
  protected boolean needRefreshFilesAfter() { return false; }

  /**
   * Matching is by name prefix, so ".eslintrc.json" and "eslint.config.mjs" both qualify. A
   * document with no file (null) is never saved here.
   */
  @Override
  protected boolean shouldSaveBeforeToolInvocation(final @Nullable VirtualFile file) {
    // the linter reads its configuration and package.json from disk
    return file != null && (file.getName().startsWith(".eslintrc") || file.getName().startsWith("eslint.config.") ||
                            PackageJsonUtil.isPackageJsonFile(file));
  }

  @Override
  protected boolean isFileAccepted(final @NotNull Project project, final @NotNull VirtualFile file) {
    // The comparison is case-sensitive, so "App.JS" is rejected. A file without an extension,
    // where getExtension returns null, is rejected as well.
    String extension = file.getExtension();
    return extension != null && (extension.equals("js") || extension.equals("jsx") || extension.equals("mjs") ||
                                 extension.equals("cjs") || extension.equals("ts") || extension.equals("tsx"));
  }

  @Override
  protected @NotNull JSLinterConfiguration<EslintState> getConfiguration(final @NotNull Project project) {
    return EslintConfiguration.getInstance(project);
  }

  @Override
  protected Task createTask(final @NotNull Project project,
                            final @NotNull Collection<? extends VirtualFile> filesToProcess,
                            final @NotNull Runnable completeCallback,
                            final boolean modalProgress) {
    // The title embeds the action's presentation text, which is "ESLint" for the default
    // constructor.
    String title = JavaScriptBundle.message("eslint.action.modal.title", getTemplatePresentation().getText());
    // Both kinds of task can be cancelled and do the same work. completeCallback runs only when
    // fixFiles returns normally, so a cancellation thrown by checkCanceled skips it.
    return modalProgress
           ? new Task.Modal(project, title, true) {
      @Override
      public void run(final @NotNull ProgressIndicator indicator) {
        fixFiles(project, filesToProcess, indicator);
        completeCallback.run();
      }
    }
           : new Task.Backgroundable(project, title, true) {
             @Override
             public void run(final @NotNull ProgressIndicator indicator) {
               fixFiles(project, filesToProcess, indicator);
               completeCallback.run();
             }
           };
  }

  private void fixFiles(@NotNull Project project, @NotNull Collection<? extends VirtualFile> files, @NotNull ProgressIndicator indicator) {
    // the settings are read once per run, so every file is fixed with the same state
    EslintState state = getConfiguration(project).getExtendedState().getState();
    for (VirtualFile file : files) {
      indicator.checkCanceled();
      // Finding the PSI file needs read access, which the task body does not hold on its own.
      PsiFile psiFile = ReadAction.compute(() -> PsiManager.getInstance(project).findFile(file));
      // Files that have no PSI file are skipped without any message.
      if (psiFile == null) continue;
      // A new runner is made for each file. The input captures the file's current PSI text for
      // stdin and passes no colour scheme. A null result leaves the file untouched.
      String fixed = new EslintExternalRunner(myStandard).fix(JSLinterInput.create(psiFile, state, null));
      if (fixed != null) {
        setFileContent(psiFile, fixed);
      }
    }
  }

  private static void setFileContent(final @NotNull PsiFile psiFile, final @NotNull String fileContent) {
    // invokeAndWait blocks the task thread until the document is updated. Files are therefore
    // changed one at a time, in order, and cancellation is checked only between them.
    ApplicationManager.getApplication().invokeAndWait(() -> {
      final Document document = PsiDocumentManager.getInstance(psiFile.getProject()).getDocument(psiFile);
      // When the fixed text equals the current text, no write command is run at all.
      if (document != null && !document.getText().equals(fileContent)) {
        // The command is always named LINTER_NAME, even when the action was built with another
        // linter name.
        WriteCommandAction.runWriteCommandAction(psiFile.getProject(), LINTER_NAME, null, (Runnable)() -> document.setText(fileContent));
      }
    });
  }
}
