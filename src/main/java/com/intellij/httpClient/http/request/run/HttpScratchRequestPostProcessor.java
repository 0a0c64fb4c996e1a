/*
 * Records the response file produced by running an HTTP request in a scratch file by writing a "<>
 * fileName" line into the request text, then tidies the open editors around it. updateRequest runs
 * on the event dispatch thread: it skips requests whose doc comment has a no-log-response tag and
 * results that are not an exact file. It inserts the line inside a write command and commits the
 * document so the PSI again lists difference files. It then shifts carets that now sit inside a
 * difference-file line. Last, it registers a one-shot folding listener that collapses a fresh
 * two-line fold once the editor finishes fold processing.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.codeInsight.folding.impl.FoldingUtil;
import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocComment;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoLogResponseTag;
import com.intellij.httpClient.http.request.psi.HttpDifferenceFile;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.ide.scratch.ScratchesSearchScope;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ex.FoldingListener;
import com.intellij.openapi.editor.ex.FoldingModelEx;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpScratchRequestPostProcessor extends HttpRequestFilePostProcessor {

  public HttpScratchRequestPostProcessor(@NotNull SmartPsiElementPointer<HttpRequest> request) {
    super(request);
  }

  @RequiresEdt
  @Override
  protected void updateRequest(@NotNull Document document,
                               @NotNull HttpRequest request,
                               @Nullable HttpRequestResponseFileResult responseFileName) {
    // Re-checks at runtime what the annotation only declares, since the method edits the document
    // and touches editor carets and folding.
    ApplicationManager.getApplication().assertIsDispatchThread();
    HttpDocComment docComment = HttpRequestPsiUtils.findDocComment(request);
    // A doc comment carrying the no-log-response tag turns off recording for this request, so the
    // document is left untouched.
    if (docComment != null && ContainerUtil.exists(docComment.getTags(), HttpDocNoLogResponseTag.class::isInstance)) {
      return;
    }

    // Editors are collected before the insertion so that caret and folding adjustments reach every
    // text editor already showing this document.
    List<Editor> editors = getEditors(request.getProject(), document);

    if (!(responseFileName instanceof HttpRequestResponseFileResult.ExactFile exactFile)) {
      return;
    }
    String fileName = exactFile.getFileName();

    // A null or empty name gives nothing to reference, so no text is written and no editor is
    // adjusted.
    if (StringUtil.isNotEmpty(fileName)) {
      String text = "<> " + fileName;
      // The insertion offset is returned from the write command so the folding step can later find
      // the region that follows the new line.
      Integer insertedOffset = WriteCommandAction.writeCommandAction(request.getProject()).compute(() -> {
        List<HttpDifferenceFile> diffs = request.getDifferenceFileList();
        int offset;
        // With existing difference lines, the new line goes before the first one and ends with its
        // own newline, so the newest response is listed first; otherwise it is appended after the
        // request end, preceded by two newlines.
        if (!diffs.isEmpty()) {
          offset = diffs.get(0).getTextRange().getStartOffset();
          document.insertString(offset, text + "\n");
        }
        else {
          offset = request.getTextRange().getEndOffset();
          document.insertString(offset, "\n\n" + text);
        }
        return offset;
      });
      // Committing reparses the file, so the difference-file list read next includes the line just
      // inserted, with current text ranges.
      PsiDocumentManager.getInstance(request.getProject()).commitDocument(document);
      List<HttpDifferenceFile> differenceFiles = request.getDifferenceFileList();

      moveCaretsToRespectFoldings(editors, differenceFiles);
      foldWhenFoldRegionIsReady(editors, insertedOffset);
    }
  }

  /**
   * References to response files are searched within the scratches scope of the project.
   */
  public static @NotNull GlobalSearchScope getResponseReferencesSearchScope(@NotNull Project project) {
    return ScratchesSearchScope.getScratchesScope(project);
  }

  /**
   * Returns an empty list when the document has no backing file; otherwise returns the underlying
   * editor of each open text editor for that file, dropping non-text file editors.
   */
  private static @NotNull List<Editor> getEditors(@NotNull Project project, @NotNull Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    if (file == null) return Collections.emptyList();
    return StreamEx.of(FileEditorManager.getInstance(project).getEditors(file))
      .map(fileEditor -> {
        if (fileEditor instanceof TextEditor) {
          return ((TextEditor)fileEditor).getEditor();
        }
        return null;
      })
      .nonNull()
      .toList();
  }


  private static void moveCaretsToRespectFoldings(@NotNull List<Editor> editors, @NotNull List<HttpDifferenceFile> diffFiles) {
    for (Editor editor : editors) {
      CaretModel caretModel = editor.getCaretModel();
      int caretOffset = caretModel.getOffset();
      if (ContainerUtil.exists(diffFiles, (diff) -> diff.getTextRange().contains(caretOffset))) {
        LogicalPosition currentPosition = editor.offsetToLogicalPosition(caretOffset);
        LogicalPosition newLogicalPosition = new LogicalPosition(currentPosition.line - 1, currentPosition.column);
        caretModel.moveToLogicalPosition(newLogicalPosition);
      }
    }
  }

  /**
   * Editors with no project are skipped, since the listener's disposable is parented to that
   * project's history manager, which disposes the listener if processing never ends.
   */
  private static void foldWhenFoldRegionIsReady(@NotNull List<Editor> editors, int offset) {
    for (Editor editor : editors) {
      Project project = editor.getProject();
      if (project == null) continue;
      FoldingModelEx foldingModel = (FoldingModelEx)editor.getFoldingModel();
      Disposable disposable =
        Disposer.newDisposable(HttpRequestHistoryManager.getInstance(project), "disposable for folding listener");
      foldingModel.addListener(new FoldingListener() {
        @Override
        public void onFoldProcessingEnd() {
          // Disposing first removes the listener, so the collapse is attempted only on the first
          // fold-processing pass after the insertion.
          Disposer.dispose(disposable);
          LogicalPosition logicalPosition = editor.offsetToLogicalPosition(offset);
          FoldRegion foldRegion = FoldingUtil.findFoldRegionStartingAtLine(editor, logicalPosition.line + 3);
          if (foldRegion != null && foldRegion.isExpanded() && isRecentlyCreated(foldRegion)) {
            foldingModel.runBatchFoldingOperation(() -> foldRegion.setExpanded(false));
          }
        }
      }, disposable);
    }
  }

  private static boolean isRecentlyCreated(@NotNull FoldRegion foldRegion) {
    Editor editor = foldRegion.getEditor();
    LogicalPosition start = editor.offsetToLogicalPosition(foldRegion.getStartOffset());
    LogicalPosition end = editor.offsetToLogicalPosition(foldRegion.getEndOffset());
    return end.line - start.line == 1;//region spans exactly two lines
  }
}
