package com.intellij.lang.javascript.linter;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a linter over a file and turns its result into annotations. The editor's instance runs only while the
 * linter is turned on; the batch inspection's instance runs wherever the inspection is enabled.
 */
public abstract class JSLinterExternalAnnotator<T extends JSLinterState> extends ExternalAnnotator<JSLinterInput<T>, JSLinterAnnotationResult> {
  private final boolean myOnTheFly;

  protected JSLinterExternalAnnotator(boolean onTheFly) {
    myOnTheFly = onTheFly;
  }

  public boolean isOnTheFly() {
    return myOnTheFly;
  }

  protected abstract @NotNull JSLinterConfiguration<T> getConfiguration(@NotNull Project project);

  /**
   * Whether the linter checks this file with the given state.
   */
  protected boolean acceptPsiFile(@NotNull PsiFile file, @NotNull T state) {
    return true;
  }

  public abstract @Nullable JSLinterAnnotationResult annotate(@NotNull JSLinterInput<T> input);

  /**
   * The linter's inspection, under which the editor's instance shows a problem of the whole file as a banner over
   * the file's editors (JSLinterEditorNotifications); null where such a problem is an annotation on the file.
   */
  protected @Nullable Class<? extends JSLinterInspection> getInspectionClass() {
    return null;
  }

  @Override
  public @Nullable JSLinterInput<T> collectInformation(@NotNull PsiFile file) {
    if (file.getVirtualFile() == null) return null;
    ExtendedLinterState<T> extendedState = getConfiguration(file.getProject()).getExtendedState();
    if (myOnTheFly && !extendedState.isEnabled()) return null;
    if (!acceptPsiFile(file, extendedState.getState())) return null;
    return JSLinterInput.create(file, extendedState.getState(), null);
  }

  @Override
  public @Nullable JSLinterAnnotationResult doAnnotate(JSLinterInput<T> collectedInfo) {
    return annotate(collectedInfo);
  }

  @Override
  public void apply(@NotNull PsiFile file, JSLinterAnnotationResult annotationResult, @NotNull AnnotationHolder holder) {
    if (annotationResult == null) return;
    JSLinterFileLevelAnnotation fileLevelError = annotationResult.getFileLevelError();
    Class<? extends JSLinterInspection> inspectionClass = getInspectionClass();
    VirtualFile virtualFile = file.getVirtualFile();
    if (myOnTheFly && inspectionClass != null && virtualFile != null) {
      // the banner shows the file's problem from this run, or goes away when the run had none
      if (fileLevelError != null) {
        JSLinterEditorNotifications.setNotification(file.getProject(), inspectionClass, virtualFile, fileLevelError);
      }
      else {
        JSLinterEditorNotifications.clearNotification(file.getProject(), inspectionClass, virtualFile);
      }
    }
    else if (fileLevelError != null) {
      // a problem with the whole file or the linter's setup is put on the whole file
      AnnotationBuilder builder = holder.newAnnotation(HighlightSeverity.WARNING, fileLevelError.getMessage());
      IntentionAction quickFix = fileLevelError.getQuickFix();
      if (quickFix != null) {
        builder = builder.withFix(quickFix);
      }
      builder.create();
    }
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    if (document == null) return;
    for (JSLinterError error : annotationResult.getErrors()) {
      TextRange range = getRange(document, error);
      if (range != null) {
        holder.newAnnotation(error.getSeverity(), error.getDescription()).range(range).create();
      }
    }
  }

  /**
   * The range of a problem in the document: from its line and column to its end, or to the end of its line where
   * the linter gives no end; null for a line the document does not have.
   */
  private static @Nullable TextRange getRange(@NotNull Document document, @NotNull JSLinterError error) {
    int line = error.getLine() - 1;
    if (line < 0 || line >= document.getLineCount()) return null;
    int start = Math.min(document.getLineStartOffset(line) + Math.max(error.getColumn() - 1, 0), document.getLineEndOffset(line));
    int end = document.getLineEndOffset(line);
    int endLine = error.getEndLine() - 1;
    if (endLine >= line && endLine < document.getLineCount() && error.getEndColumn() > 0) {
      end = Math.min(document.getLineStartOffset(endLine) + error.getEndColumn() - 1, document.getLineEndOffset(endLine));
    }
    return new TextRange(start, Math.max(start, end));
  }
}
