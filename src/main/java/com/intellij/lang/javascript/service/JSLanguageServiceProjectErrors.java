/*
 * Keeps the errors a language service reports for each file and kind, and mirrors them into the
 * IDE problems collector. Syntax and semantic answers go onto a single-thread executor. There the
 * subclass pulls out a path and raw errors, the filter runs under a non-blocking read action, and
 * the result is stored under a (path, kind) key. Any change is reported as old problems
 * disappearing and new ones appearing. setProjectContext supplies project-wide errors and wipes
 * all stored state when the context changes. Shared maps are guarded by the object's monitor, and
 * dispose stops the executor and withdraws what was reported.
 */
package com.intellij.lang.javascript.service;

import com.intellij.analysis.problemsView.FileProblem;
import com.intellij.analysis.problemsView.ProblemsCollector;
import com.intellij.analysis.problemsView.ProblemsProvider;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.typescript.compiler.languageService.LanguageServiceInfo;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.CheckedDisposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ConcurrencyUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common base for language services that can provide errors for the whole project
 *
 * @param <AnswerT> The type of the payload passed to {@link #pushSyntaxErrors(Object, LanguageServiceInfo)}
 *                  and {@link #pushSemanticErrors(Object, LanguageServiceInfo)}
 */
public abstract class JSLanguageServiceProjectErrors<AnswerT> implements Disposable, ProblemsProvider {
  /**
   * SYNTAX and SEMANTICS form the second half of the per-file keys built in
   * processEventAnnotations.
   */
  public enum ServiceError {
    SYNTAX, SEMANTICS, GLOBAL
  }

  @NotNull
  private final ThreadPoolExecutor myExecutorService;
  @NotNull
  private final Project myProject;
  /**
   * Filtered errors for each (path, kind); an entry exists only while its list is non-empty.
   */
  @NotNull
  protected final Map<Pair<String, ServiceError>, List<JSAnnotationError>> myErrors = new HashMap<>();
  /**
   * The problems last reported to the collector for each key, kept so exactly those can be
   * withdrawn later.
   */
  protected final Map<Pair<String, ServiceError>, Set<FileProblem>> myNewErrors = new HashMap<>();

  /**
   * Project-wide errors from the latest setProjectContext call with a non-null context; it is
   * refilled in place and never reassigned.
   */
  @NotNull
  protected final List<JSAnnotationError> myGlobalErrors = new CopyOnWriteArrayList<>();
  @NotNull
  protected final CheckedDisposable myDisposable;

  /**
   * While null, processEventAnnotations drops every incoming per-file result.
   */
  @Nullable
  protected String myProjectContext;
  /**
   * Volatile because the executor thread reads it in handleAnswer without taking the lock.
   */
  protected volatile boolean myDisposed = false;

  @NotNull
  private final JSAnnotationErrorsFilter myErrorFilter;

  public JSLanguageServiceProjectErrors(@NotNull Project project,
                                        @NotNull JSAnnotationErrorsFilter filter) {
    myProject = project;
    myDisposable = Disposer.newCheckedDisposable();
    myErrorFilter = filter;
    myExecutorService = ConcurrencyUtil.newSingleThreadExecutor("Project errors processing");
  }

  /**
   * A context change, including to null, first empties all stored errors, so the globals
   * comparison below then runs against an empty list. For example, switching from context a to b
   * with the same globals [e] gives equals([e], []) false, so [e] is stored and reported again.
   * With a null context, globals are never stored.
   */
  public synchronized void setProjectContext(@Nullable String projectContext,
                                             @NotNull List<JSAnnotationError> globalErrors) {
    if (myDisposed) return;
    if (!Objects.equals(projectContext, myProjectContext)) {
      myProjectContext = projectContext;
      clear();
      cancelAllUpdates();
    }

    if (projectContext != null && !Objects.equals(globalErrors, myGlobalErrors)) {
      // The copy is needed because myGlobalErrors is cleared before the old problems are
      // withdrawn.
      List<JSAnnotationError> old= new ArrayList<>(myGlobalErrors);
      myGlobalErrors.clear();
      myGlobalErrors.addAll(globalErrors);
      reportGlobalErrorsNew(globalErrors, old);
      queueUpdate();
    }
  }

  /**
   * No diffing is done: every old problem is withdrawn, then every new one is added, and errors
   * without a resolvable file are skipped by convertToFileProblem.
   */
  private synchronized void reportGlobalErrorsNew(@NotNull List<JSAnnotationError> newErrors, @NotNull List<JSAnnotationError> old) {
    ProblemsCollector collector = ProblemsCollector.getInstance(myProject);
    Collection<? extends FileProblem> oldProblems = convertToFileProblem(old);
    Collection<? extends FileProblem> newProblems = convertToFileProblem(newErrors);
    for (FileProblem problem : oldProblems) {
      collector.problemDisappeared(problem);
    }
    for (FileProblem problem : newProblems) {
      collector.problemAppeared(problem);
    }
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  public void pushSyntaxErrors(@NotNull AnswerT answer, @Nullable LanguageServiceInfo languageServiceInfo) {
    handleAnswer(answer, ServiceError.SYNTAX, languageServiceInfo);
  }

  public void pushSemanticErrors(@NotNull AnswerT answer, @Nullable LanguageServiceInfo languageServiceInfo) {
    handleAnswer(answer, ServiceError.SEMANTICS, languageServiceInfo);
  }

  /**
   * Answers are handled on the single executor thread in submission order. The myDisposed check
   * skips tasks that were already queued when dispose ran.
   */
  private void handleAnswer(@NotNull AnswerT answer, @NotNull ServiceError serviceError, @Nullable LanguageServiceInfo languageServiceInfo) {
    myExecutorService.execute(() -> {
      if (myDisposed) return;
      if (convertEventsToAnnotations(answer, serviceError, languageServiceInfo)) {
        queueUpdate();
      }
    });
  }

  /**
   * Hook called on a context change, after the stored errors are cleared.
   */
  protected void cancelAllUpdates() {
    // override if needed
  }

  /**
   * Hook called whenever the stored errors or the global errors change.
   */
  protected void queueUpdate() {
    // override if needed
  }

  /**
   * Returns true only when the stored errors for this path and kind actually changed; it returns
   * false if the project or this object is disposed, or the subclass yields no path.
   */
  private boolean convertEventsToAnnotations(@NotNull AnswerT answer, @NotNull ServiceError serviceError, @Nullable LanguageServiceInfo languageServiceInfo) {
    if (myProject.isDisposed() || myDisposable.isDisposed()) return false;

    Pair<String, List<JSAnnotationError>> pair = getPathAndErrors(answer, languageServiceInfo);

    if (pair == null) return false;

    String path = pair.first;

    List<JSAnnotationError> newElements = ReadAction.nonBlocking(() -> {
      return myErrorFilter.process(path, pair.second);
    }).expireWhen(() -> myProject.isDisposed() || myDisposable.isDisposed()).executeSynchronously();

    return processEventAnnotations(serviceError, path, newElements);
  }
  /**
   * Returns whether myErrors changed. Old null with new empty gives false. Old [a] with new empty
   * removes the key and gives true. Old [a] with new [a] gives false.
   */
  private synchronized boolean processEventAnnotations(@NotNull ServiceError serviceError, @NotNull String path, @NotNull List<JSAnnotationError> newElements) {
    // Results arriving before a context is set, after it was reset to null, or after disposal, are ignored.
    if (myProjectContext == null || myDisposable.isDisposed()) return false;
    Pair<String, ServiceError> key = new Pair<>(path, serviceError);
    List<JSAnnotationError> oldElements = myErrors.get(key);
    handleNewProjectErrors(key, newElements);
    if (newElements.isEmpty()) {
      myErrors.remove(key);
      return oldElements != null;
    } else {
      myErrors.put(key, newElements);
      return !Objects.equals(newElements, oldElements);
    }
  }

  /**
   * The subclass extracts the file path and its raw errors from an answer; null means the answer
   * is ignored.
   */
  protected abstract @Nullable Pair<String, List<JSAnnotationError>> getPathAndErrors(@NotNull AnswerT answer, @Nullable LanguageServiceInfo languageServiceInfo);

  /**
   * Old and new are compared as sets of FileProblem, so order does not matter. On any difference
   * the whole old set is withdrawn and the whole new set reported. If every error fails conversion
   * and nothing was stored, nothing is recorded.
   */
  protected synchronized void handleNewProjectErrors(@NotNull Pair<String, ServiceError> key, @NotNull List<JSAnnotationError> newElements) {
    Set<FileProblem> oldEls = !myNewErrors.containsKey(key) ? Collections.emptySet() : myNewErrors.get(key);
    ProblemsCollector collector = ProblemsCollector.getInstance(myProject);
    if (newElements.isEmpty()) {
      if (!oldEls.isEmpty()) {
        oldEls.forEach(el -> collector.problemDisappeared(el));
        myNewErrors.remove(key);
      }
      return;
    }
    Collection<? extends FileProblem> newEls = this.convertToFileProblem(newElements);
    Set<FileProblem> newProblems = new HashSet<>(newEls);
    if (!newProblems.equals(oldEls)) {
      myNewErrors.put(key, newProblems);
      for (FileProblem el : oldEls) {
        collector.problemDisappeared(el);
      }
      for (FileProblem el : newEls) {
        collector.problemAppeared(el);
      }
    }
  }

  @NotNull
  private Collection<? extends FileProblem> convertToFileProblem(@NotNull List<? extends JSAnnotationError> newElements) {
    return ContainerUtil.map2SetNotNull(newElements, el -> {
      String pathCandidate = el.getAbsoluteFilePath();
      if (pathCandidate == null) return null;

      VirtualFile path = LocalFileSystem.getInstance().findFileByPath(pathCandidate);
      return path != null ? new JSLanguageServiceFileProblem(this, el, path) : null;
    });

  }

  private synchronized void clear() {
    // This must run before myGlobalErrors is cleared, because clearNew reads the globals to
    // withdraw their problems.
    clearNew();
    myGlobalErrors.clear();
    myErrors.clear();
  }

  private synchronized void clearNew() {
    // Once the project is disposed the collector is not touched; only the local map is dropped.
    if (!myProject.isDisposed()) {
      ProblemsCollector collector = ProblemsCollector.getInstance(myProject);
      myNewErrors.forEach((key, value) -> value.forEach(el -> collector.problemDisappeared(el)));
      this.convertToFileProblem(myGlobalErrors).forEach(el -> collector.problemDisappeared(el));
    }
    myNewErrors.clear();
  }


  @Override
  public void dispose() {
    // The disposable is disposed first so that in-flight conversions return early. The discard
    // policy makes later execute calls after shutdown drop silently instead of throwing.
    Disposer.dispose(myDisposable);
    clear();
    myDisposed = true;
    myExecutorService.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
    myExecutorService.shutdown();
  }

}
