package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A resolve processor that hands the declarations it takes to a sink: those that may be used from the place as results,
 * the others as possible candidates with the reason.
 */
public class SinkResolveProcessor<T extends ResultSink> extends ResolveProcessor {
  private final @NotNull T myResultSink;

  public SinkResolveProcessor(@NotNull T sink) {
    this(sink.getName(), null, sink);
  }

  public SinkResolveProcessor(@Nullable String name, @Nullable PsiElement place, @NotNull T sink) {
    super(name, place);
    myResultSink = sink;
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    if (!isMatching(element)) return true;
    if (!getAccessibilityProcessingHandler().accepts(element, this)) return true;
    return myResultSink.addResult(element, state);
  }

  public void addPossibleCandidateResult(@NotNull PsiElement element, @Nullable JSResolveResult.ProblemKind problemKind) {
    myResultSink.addPossibleCandidateResult(element, problemKind);
  }

  /** The declarations the sink took; null where it took none. */
  @Override
  public @Nullable List<PsiElement> getResults() {
    return myResultSink.getResults();
  }

  public @NotNull T getResultSink() {
    return myResultSink;
  }
}
