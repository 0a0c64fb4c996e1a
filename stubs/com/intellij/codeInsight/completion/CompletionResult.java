// Stand-in for the host platform's CompletionResult: a completion item with the prefix matcher it was found with.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

public class CompletionResult {
  private final LookupElement myLookupElement;
  private final PrefixMatcher myMatcher;

  public CompletionResult(@NotNull LookupElement lookupElement, @NotNull PrefixMatcher matcher) {
    myLookupElement = lookupElement;
    myMatcher = matcher;
  }

  public @NotNull LookupElement getLookupElement() {
    return myLookupElement;
  }

  public @NotNull PrefixMatcher getPrefixMatcher() {
    return myMatcher;
  }

  /** The sorter the item was found with: the stand-in orders no items, so the empty one. */
  public @NotNull CompletionSorter getSorter() {
    return CompletionSorter.emptySorter();
  }

  public @NotNull CompletionResult withLookupElement(@NotNull LookupElement element) {
    return new CompletionResult(element, myMatcher);
  }
}
