// Stand-in for the host platform's FileNameMatcher: tells whether a file name (or other text) matches a pattern.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

public interface FileNameMatcher {
  boolean acceptsCharSequence(@NotNull CharSequence fileName);

  @NotNull String getPresentableString();
}
