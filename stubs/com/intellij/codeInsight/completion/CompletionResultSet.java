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
}
