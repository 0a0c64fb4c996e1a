// Stand-in for the host platform's FilePatch: the change of one file in a patch, by the file's paths and texts before and after (null for a missing side).
package com.intellij.openapi.diff.impl.patch;

import org.jetbrains.annotations.Nullable;

public class FilePatch {
  private final String myBeforeName;
  private final String myAfterName;
  private final String myBeforeText;
  private final String myAfterText;

  public FilePatch(@Nullable String beforeName, @Nullable String afterName, @Nullable String beforeText, @Nullable String afterText) {
    myBeforeName = beforeName;
    myAfterName = afterName;
    myBeforeText = beforeText;
    myAfterText = afterText;
  }

  public @Nullable String getBeforeName() {
    return myBeforeName;
  }

  public @Nullable String getAfterName() {
    return myAfterName;
  }

  public @Nullable String getBeforeText() {
    return myBeforeText;
  }

  public @Nullable String getAfterText() {
    return myAfterText;
  }
}
