package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a SinkResolveProcessor puts the declarations it accepts: the results of a resolve, or the variants of a completion.
 */
public interface ResultSink {
  /** The name looked for; null where every name is wanted (completion). */
  @Nullable String getName();

  /** Takes an accepted declaration; false stops the walk over the scopes. */
  boolean addResult(@NotNull PsiElement element, @NotNull ResolveState state);

  /** The declarations taken so far; null where none was taken. */
  @Nullable List<PsiElement> getResults();

  /** Takes a declaration that matches but may not be used from the place, with the reason. */
  void addPossibleCandidateResult(@NotNull PsiElement element, @Nullable JSResolveResult.ProblemKind problemKind);
}
