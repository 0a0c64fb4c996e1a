// Stand-in for the host platform's CompletionResultSet: takes the completion items that match its prefix (a plain case-insensitive prefix match).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

import java.util.function.Consumer;

public class CompletionResultSet {
  private final String myPrefix;
  private final Consumer<? super LookupElement> myConsumer;

  public CompletionResultSet(@NotNull String prefix, @NotNull Consumer<? super LookupElement> consumer) {
    myPrefix = prefix;
    myConsumer = consumer;
  }

  public @NotNull String getPrefix() {
    return myPrefix;
  }

  public @NotNull CompletionResultSet withPrefixMatcher(@NotNull String prefix) {
    return new CompletionResultSet(prefix, myConsumer);
  }

  public void addElement(@NotNull LookupElement element) {
    if (element.getLookupString().regionMatches(true, 0, myPrefix, 0, myPrefix.length())) {
      myConsumer.accept(element);
    }
  }

  public void consume(@NotNull LookupElement element) {
    addElement(element);
  }

  /** The matcher of this set's prefix (case-insensitive start). */
  public @NotNull PrefixMatcher getPrefixMatcher() {
    return new PrefixMatcher(myPrefix) {
      @Override
      public boolean prefixMatches(@NotNull String name) {
        return name.regionMatches(true, 0, myPrefix, 0, myPrefix.length());
      }
    };
  }

  /** A set over the same consumer that takes the items the matcher accepts. */
  public @NotNull CompletionResultSet withPrefixMatcher(@NotNull PrefixMatcher matcher) {
    return new CompletionResultSet(matcher.getPrefix(), myConsumer) {
      @Override
      public @NotNull PrefixMatcher getPrefixMatcher() {
        return matcher;
      }

      @Override
      public void addElement(@NotNull LookupElement element) {
        if (matcher.prefixMatches(element.getLookupString())) myConsumer.accept(element);
      }
    };
  }

  /** The host restarts a live completion on the next typed character; the stand-in keeps no live list, so there is nothing to restart. */
  public void restartCompletionOnAnyPrefixChange() {
  }

  /** Passes a result found by another contributor on as it is, without matching it against this set's prefix. */
  public void passResult(@NotNull CompletionResult result) {
    myConsumer.accept(result.getLookupElement());
  }

  /** Runs the contributors registered after the current one, each result to the consumer; the stand-in's set is filled by one contributor, so none remain. */
  public void runRemainingContributors(@NotNull CompletionParameters parameters, @NotNull Consumer<? super CompletionResult> consumer) {
  }

  /** The host runs no contributor after this one; the stand-in runs none after it anyway. */
  public void stopHere() {
  }

  /** The host orders the items added through the returned set by the sorter; the stand-in keeps them in the order they are added. */
  public @NotNull CompletionResultSet withRelevanceSorter(@NotNull CompletionSorter sorter) {
    return this;
  }
}
