// Stand-in for the host platform's CompletionSorter: the weighers that order completion items, first weigher first.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementWeigher;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class CompletionSorter {
  private final List<LookupElementWeigher> myWeighers;

  private CompletionSorter(@NotNull List<LookupElementWeigher> weighers) {
    myWeighers = weighers;
  }

  public static @NotNull CompletionSorter emptySorter() {
    return new CompletionSorter(List.of());
  }

  /** A sorter that weighs with this sorter's weighers, then with the given one. */
  public @NotNull CompletionSorter weigh(@NotNull LookupElementWeigher weigher) {
    List<LookupElementWeigher> weighers = new ArrayList<>(myWeighers);
    weighers.add(weigher);
    return new CompletionSorter(weighers);
  }

  /** Orders items by the weighers in turn; a negated weigher puts the heavier item first. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public @NotNull Comparator<LookupElement> getComparator() {
    return (first, second) -> {
      for (LookupElementWeigher weigher : myWeighers) {
        Comparable a = weigher.weigh(first);
        Comparable b = weigher.weigh(second);
        int result = a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareTo(b);
        if (result != 0) return weigher.isNegated() ? -result : result;
      }
      return 0;
    };
  }
}
