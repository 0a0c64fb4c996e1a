// Stand-in for the host platform's ExactFileNameMatcher: matches one file name exactly (or ignoring case).
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

public class ExactFileNameMatcher implements FileNameMatcher {
  private final String myFileName;
  private final boolean myIgnoreCase;

  public ExactFileNameMatcher(@NotNull String fileName, boolean ignoreCase) {
    myFileName = fileName;
    myIgnoreCase = ignoreCase;
  }

  public @NotNull String getFileName() {
    return myFileName;
  }

  @Override
  public boolean acceptsCharSequence(@NotNull CharSequence fileName) {
    return myIgnoreCase ? myFileName.equalsIgnoreCase(fileName.toString()) : myFileName.contentEquals(fileName);
  }

  @Override
  public @NotNull String getPresentableString() {
    return myFileName;
  }
}
