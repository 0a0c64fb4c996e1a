/*
 * Gathers import candidates that providers report for one import place, then returns them
 * deduplicated and filtered by the place's acceptability check.
 */
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSCandidatesProcessor {
  /**
   * Taken from the place info at construction and applied only when results are read, not when
   * candidates are added.
   */
  private final @NotNull Predicate<@Nullable PsiElement> myPlaceFilter;
  private final List<JSImportCandidate> myCandidates;

  public JSCandidatesProcessor(@NotNull JSImportPlaceInfo placeInfo) {
    myCandidates = new SmartList<>();
    myPlaceFilter = placeInfo::isAcceptable;
  }

  public void processCandidate(@Nullable JSImportCandidate candidate) {
    // Null is ignored so providers can pass lookups through without checking.
    if (candidate == null) return;

    myCandidates.add(candidate);
  }

  public boolean hasElements() {
    return !myCandidates.isEmpty();
  }

  public void clear() {
    myCandidates.clear();
  }

  public void remove(@NotNull String name) {
    // Removes every candidate with that exact name, not just the first.
    myCandidates.removeIf(candidate -> candidate.getName().equals(name));
  }

  public @NotNull List<JSImportCandidate> getResults() {
    // Builds a new list on each call; duplicates are merged by the candidates' own equality before
    // filtering.
    return myCandidates.stream()
      .distinct()
      .filter(el -> {
        PsiElement element = el.getElement();
        return myPlaceFilter.test(element);
      }).toList();
  }
}
