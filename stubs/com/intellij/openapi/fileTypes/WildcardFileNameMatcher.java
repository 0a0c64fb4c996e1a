// Stand-in for the host platform's WildcardFileNameMatcher: matches the whole text against a pattern with * and ? wildcards.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

import java.util.regex.Pattern;

public class WildcardFileNameMatcher implements FileNameMatcher {
  private final String myPattern;
  private final Pattern myRegex;

  public WildcardFileNameMatcher(@NotNull String pattern) {
    myPattern = pattern;
    StringBuilder regex = new StringBuilder();
    for (char c : pattern.toCharArray()) {
      if (c == '*') regex.append(".*");
      else if (c == '?') regex.append('.');
      else regex.append(Pattern.quote(String.valueOf(c)));
    }
    myRegex = Pattern.compile(regex.toString());
  }

  @Override
  public boolean acceptsCharSequence(@NotNull CharSequence fileName) {
    return myRegex.matcher(fileName).matches();
  }

  @Override
  public @NotNull String getPresentableString() {
    return myPattern;
  }
}
