// Stand-in for the host platform's PlainPrefixMatcher: a name matches when it starts with the prefix, or (unless prefixMatchesOnly) contains it, ignoring case.
package com.intellij.codeInsight.completion;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

public class PlainPrefixMatcher extends PrefixMatcher {
  private final boolean myPrefixMatchesOnly;

  public PlainPrefixMatcher(@NotNull String prefix, boolean prefixMatchesOnly) {
    super(prefix);
    myPrefixMatchesOnly = prefixMatchesOnly;
  }

  @Override
  public boolean prefixMatches(@NotNull String name) {
    if (myPrefixMatchesOnly) return name.regionMatches(true, 0, myPrefix, 0, myPrefix.length());
    return name.toLowerCase(Locale.ROOT).contains(myPrefix.toLowerCase(Locale.ROOT));
  }

  @Override
  public @NotNull PrefixMatcher cloneWithPrefix(@NotNull String prefix) {
    return new PlainPrefixMatcher(prefix, myPrefixMatchesOnly);
  }
}
