/*
 * Runs Stylelint in fix mode over a set of files and writes each fixed text back into the file's
 * editor document. createTask wraps one shared per-file routine in either a modal or a background
 * task. The routine reads the project's Stylelint state once, resolves each file's PSI under a
 * read action, and runs StylelintExternalRunner on it. Only a StylelintFixResult is applied,
 * through setFileContent, which moves to the UI thread and replaces the document text inside a
 * write command. The completion callback runs after the last file.
 */
package com.intellij.lang.css.linter.stylelint;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.linter.GlobPatternUtil;
import com.intellij.lang.javascript.linter.JSLinterAnnotationResult;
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
import com.intellij.util.Consumer;

import icons.JavaScriptLanguageIcons;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StylelintFixAction extends JSLinterFixAction {
  @NlsSafe
  private static final String LINTER_NAME = "Stylelint";

  public StylelintFixAction() {
    super(() -> LINTER_NAME,
          JavaScriptBundle.messagePointer("stylelint.action.fix.problems.description"),
          JavaScriptLanguageIcons.FileTypes.Stylelint);
  }

  @Override
  protected boolean needRefreshFilesAfter() { return false; }

  /**
   * Stylelint config files and package.json are saved first so the external process reads their
   * current edits from disk; a null file gives false.
   */
  @Override
  protected boolean shouldSaveBeforeToolInvocation(final @Nullable VirtualFile file) {
    return file != null && (StylelintUtil.isStylelintConfigFile(file) || PackageJsonUtil.isPackageJsonFile(file));
  }

  @Override
  protected boolean isFileAccepted(final @NotNull Project project, final @NotNull VirtualFile file) {
    final StylelintState state = StylelintConfiguration.getInstance(project).getExtendedState().getState();
    final String pattern = state.getFilesPattern();
    return GlobPatternUtil.isFileMatchingGlobPattern(project, pattern, file);
  }

  @Override
  protected @NotNull JSLinterConfiguration<StylelintState> getConfiguration(final @NotNull Project project) {
    return StylelintConfiguration.getInstance(project);
  }

  @Override
  protected Task createTask(final @NotNull Project project,
                            final @NotNull Collection<? extends VirtualFile> filesToProcess,
                            final @NotNull Runnable completeCallback,
                            final boolean modalProgress) {
    final Consumer<ProgressIndicator> task = indicator -> {
      // The state is read once per task, so every file in this run uses the same settings even if
      // they change mid-run.
      final var stylelintState = StylelintConfiguration.getInstance(project).getExtendedState().getState();
      for (VirtualFile file : filesToProcess) {
        // Cancelling throws out of checkCanceled, so completeCallback runs only when the loop
        // reaches its end.
        indicator.checkCanceled();
        // findFile needs read access, hence the read action; a file with no PSI file is skipped.
        PsiFile psiFile = ReadAction.compute(() -> PsiManager.getInstance(project).findFile(file));
        if (psiFile == null) continue;
        final JSLinterInput<StylelintState> input = JSLinterInput.create(psiFile, stylelintState, null);
        final JSLinterAnnotationResult annotationResult = new StylelintExternalRunner(false, true).execute(input);
        // Any other result, such as plain annotations or nothing, leaves the file unchanged.
        if (annotationResult instanceof StylelintFixResult) {
          setFileContent(psiFile, ((StylelintFixResult)annotationResult).getNewFileContent());
        }
      }
      completeCallback.run();
    };
    // Both variants are cancellable and delegate to the same consumer; only the progress UI
    // differs.
    return modalProgress
           ? new Task.Modal(
      project, JavaScriptBundle.message("stylelint.action.modal.title"), true
    ) {
      @Override
      public void run(final @NotNull ProgressIndicator indicator) {
        task.consume(indicator);
      }
    }
           : new Task.Backgroundable(
             project, JavaScriptBundle.message("stylelint.action.background.title"), true) {
      @Override
      public void run(final @NotNull ProgressIndicator indicator) {
        task.consume(indicator);
      }
    };
  }

  private static void setFileContent(final @NotNull PsiFile psiFile, final @NotNull String fileContent) {
    // invokeAndWait blocks the worker until the edit is done, so files are written one at a time
    // and document changes happen on the UI thread.
    ApplicationManager.getApplication().invokeAndWait(() -> {
      final Document document = PsiDocumentManager.getInstance(psiFile.getProject()).getDocument(psiFile);
      // Without a document the fixed text is dropped.
      if (document != null) {
        // The cheap length check runs first; equal text skips the write command, so an unchanged
        // file gets no empty edit.
        if (document.getTextLength() != fileContent.length() || !document.getText().equals(fileContent)) {
          WriteCommandAction.runWriteCommandAction(
            psiFile.getProject(),
            JavaScriptBundle.message("stylelint.action.modal.title"), null, (Runnable)() -> {
              document.setText(fileContent);
            });
        }
      }
    });
  }
}
