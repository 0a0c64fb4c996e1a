// Stand-in for the host platform's PrefixMatcher: decides which completion items match what was typed.
package com.intellij.codeInsight.completion;

import org.jetbrains.annotations.NotNull;

public abstract class PrefixMatcher {
  protected final String myPrefix;

  protected PrefixMatcher(@NotNull String prefix) {
    myPrefix = prefix;
  }

  public @NotNull String getPrefix() {
    return myPrefix;
  }

  public abstract boolean prefixMatches(@NotNull String name);

  /** A matcher of the same kind for another prefix; here a case-insensitive start match. */
  public @NotNull PrefixMatcher cloneWithPrefix(@NotNull String prefix) {
    return new PlainPrefixMatcher(prefix, true);
  }
}
