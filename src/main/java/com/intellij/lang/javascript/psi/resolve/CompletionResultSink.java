package com.intellij.lang.javascript.psi.resolve;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the variants of a completion: every declaration met from the place, each once, whose name the matcher accepts (all of
 * them without a matcher). Declarations that may not be used from the place are left out.
 */
public class CompletionResultSink implements ResultSink {
  private final @Nullable PsiElement myPlace;
  private final @Nullable PrefixMatcher myMatcher;
  private final Set<PsiElement> myResults = new LinkedHashSet<>();

  public CompletionResultSink(@Nullable PsiElement place, @Nullable PrefixMatcher matcher) {
    myPlace = place;
    myMatcher = matcher;
  }

  @Override
  public @Nullable String getName() {
    return null;
  }

  @Override
  public boolean addResult(@NotNull PsiElement element, @NotNull ResolveState state) {
    if (element == myPlace) return true;
    String name = element instanceof PsiNamedElement named ? named.getName() : null;
    if (myMatcher == null || name != null && myMatcher.prefixMatches(name)) {
      myResults.add(element);
    }
    return true;
  }

  @Override
  public @Nullable List<PsiElement> getResults() {
    return myResults.isEmpty() ? null : new ArrayList<>(myResults);
  }

  @Override
  public void addPossibleCandidateResult(@NotNull PsiElement element, @Nullable JSResolveResult.ProblemKind problemKind) {
  }
}
