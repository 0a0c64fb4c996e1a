/*
 * Runs one JS language service over a file as an editor highlighting pass, installing the
 * resulting highlights from the background collection step. doCollectInformation either yields
 * nothing when the service can't handle the file or waits for a service result. It then updates
 * the problem view and replaces this pass's highlighters across the whole file. A shared state
 * holder keeps one pending request per file, together with the document stamp it was made for.
 * This lets a later pass on an unchanged document wait on the same future.
 */
package com.intellij.lang.javascript.service.highlighting;

import com.intellij.codeHighlighting.TextEditorHighlightingPass;
import com.intellij.codeInsight.daemon.impl.BackgroundUpdateHighlightersUtil;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLanguageServiceHighlightingPass extends TextEditorHighlightingPass {
  private final @NotNull PsiFile myFile;
  private final @NotNull JSLanguageServiceHighlightingStateHolder myFutureState;
  private final @Nullable JSLanguageService myLanguageService;
  private final @NotNull String myServiceName;

  JSLanguageServiceHighlightingPass(@NotNull Project project,
                                    final @Nullable JSLanguageService languageService,
                                    @NotNull PsiFile file,
                                    @NotNull final JSLanguageServiceHighlightingStateHolder myStateHolder,
                                    @NotNull Document document,
                                    @NotNull String serviceName) {
    super (project, document, false);
    myFile = file;
    myFutureState = myStateHolder;
    myLanguageService = languageService;
    myServiceName = serviceName;
  }

  @Override
  public void doCollectInformation(@NotNull ProgressIndicator progress) {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    final List<HighlightInfo> result;
    if (!needProcessHighlight()) {
      // An empty list still goes through setResults, so the saved state is reset and old
      // highlights are replaced by none.
      result = setResults(ContainerUtil.emptyList());
    }
    else {
      result = awaitResults(progress);
    }
    JSLanguageServiceAnnotationProvider.updateWolfTheProblemSolver(myFile, myServiceName, result);

    BackgroundUpdateHighlightersUtil.setHighlightersToEditor(myProject, myFile, myDocument, 0, myFile.getTextLength(), result, getId());
  }

  @Override
  public void doApplyInformationToEditor() {
  }

  /**
   * A finished saved request is converted but returned only if it was made for the current stamp.
   * A running one for the current stamp is awaited, while a stale running one is forgotten and
   * cancelled without interrupting. Every other case falls through to a new request.
   */
  private @NotNull List<HighlightInfo> awaitResults(@NotNull ProgressIndicator progress) {
    final long docTimeStamp = myDocument.getModificationStamp();
    final JSLanguageServiceHighlightingStateHolder.CalcState runningState = myFutureState.getState(myFile);
    if (runningState != null) {
      final Future<List<JSAnnotationError>> future = runningState.future();
      if (future.isDone()) {
        final List<HighlightInfo> result = setResults(awaitResults(future, progress));
        if (docTimeStamp == runningState.docTimeStamp()) {
          return result;
        }
      }
      else {
        if (docTimeStamp == runningState.docTimeStamp()) {
          return setResults(awaitResults(future, progress));
        }
        else {
          myFutureState.reset(myFile);
          future.cancel(false);
        }
      }
    }

    // Reached only when needProcessHighlight held, which needs a non-null service. A null future
    // yields no highlights and saves no state.
    final Future<List<JSAnnotationError>> future = Objects.requireNonNull(myLanguageService).highlight(myFile);
    if (future == null) return List.of();

    // Saved before waiting, so a pass started meanwhile on the same document stamp reuses this
    // future.
    myFutureState.saveState(myFile, new JSLanguageServiceHighlightingStateHolder.CalcState(future, docTimeStamp));
    return setResults(awaitResults(future, progress));
  }

  /**
   * Always resets the saved state, so each result is consumed once; a null or empty error list
   * gives no highlights.
   */
  private @NotNull List<HighlightInfo> setResults(@Nullable List<? extends JSAnnotationError> annotationErrors) {
    final List<HighlightInfo> result = ContainerUtil.isEmpty(annotationErrors) || myLanguageService == null
                             ? List.of()
                             : JSLanguageServiceAnnotationProvider.convertToHighlightingInfos(myFile, annotationErrors, myLanguageService);
    myFutureState.reset(myFile);
    return result;
  }

  private static @Nullable List<JSAnnotationError> awaitResults(@Nullable Future<? extends List<JSAnnotationError>> future,
                                                                @NotNull ProgressIndicator progress) {
    return JSLanguageServiceUtil.awaitFuture(future, JSLanguageServiceUtil.getTimeout(), 5L, progress);
  }

  /**
   * Requires a service that accepts the file's virtual file and reports that it can highlight this
   * PSI file.
   */
  private boolean needProcessHighlight() {
    return myLanguageService != null && myLanguageService.isAcceptable(myFile.getVirtualFile()) && myLanguageService.canHighlight(myFile);
  }
}
