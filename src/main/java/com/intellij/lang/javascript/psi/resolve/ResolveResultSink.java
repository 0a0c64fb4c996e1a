package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the targets of one reference: the declarations of its name accepted from its place, and apart from them the
 * declarations that match but may not be used there (reported as invalid results). With stopOnFirstResult the walk ends at
 * the first accepted declaration.
 */
public class ResolveResultSink implements ResultSink {
  private final @Nullable PsiElement myPlace;
  private final @NotNull String myName;
  private final boolean myStopOnFirstResult;
  private final boolean myAllowStubs;
  private final List<PsiElement> myResults = new ArrayList<>();
  private final Map<PsiElement, JSResolveResult.ProblemKind> myPossibleCandidates = new LinkedHashMap<>();

  public ResolveResultSink(@Nullable PsiElement place, @NotNull String name) {
    this(place, name, false, false);
  }

  public ResolveResultSink(@Nullable PsiElement place, @NotNull String name, boolean allowStubs) {
    this(place, name, false, allowStubs);
  }

  /**
   * @param allowStubs whether the walk may take declarations from stubs, without loading the trees of their files
   */
  public ResolveResultSink(@Nullable PsiElement place, @NotNull String name, boolean stopOnFirstResult, boolean allowStubs) {
    myPlace = place;
    myName = name;
    myStopOnFirstResult = stopOnFirstResult;
    myAllowStubs = allowStubs;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public boolean addResult(@NotNull PsiElement element, @NotNull ResolveState state) {
    if (element == myPlace || myResults.contains(element)) return true;
    myResults.add(element);
    myPossibleCandidates.remove(element);
    return !myStopOnFirstResult;
  }

  @Override
  public @Nullable List<PsiElement> getResults() {
    return myResults.isEmpty() ? null : new ArrayList<>(myResults);
  }

  @Override
  public void addPossibleCandidateResult(@NotNull PsiElement element, @Nullable JSResolveResult.ProblemKind problemKind) {
    if (!myResults.contains(element)) {
      myPossibleCandidates.put(element, problemKind);
    }
  }

  /**
   * The accepted declarations as valid results, else the declarations that match but may not be used, as invalid ones.
   */
  public ResolveResult @NotNull [] getResultsAsResolveResults() {
    List<ResolveResult> results = new ArrayList<>();
    if (!myResults.isEmpty()) {
      for (PsiElement element : myResults) {
        results.add(new PsiElementResolveResult(element));
      }
    }
    else {
      for (PsiElement element : myPossibleCandidates.keySet()) {
        results.add(new PsiElementResolveResult(element, false));
      }
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /** The first declaration that matches but may not be used from the place, with the reason; null where there is none. */
  public @Nullable JSResolveResult getCandidateResult() {
    for (Map.Entry<PsiElement, JSResolveResult.ProblemKind> candidate : myPossibleCandidates.entrySet()) {
      return new JSResolveResult(candidate.getKey(), candidate.getValue());
    }
    return null;
  }

  /** The first declaration accepted from the place; null where none was. */
  public @Nullable JSResolveResult getCompleteResult() {
    return myResults.isEmpty() ? null : new JSResolveResult(myResults.get(0));
  }

  public boolean isAllowStubs() {
    return myAllowStubs;
  }
}
