package com.intellij.lang.css.linter.stylelint;

import com.intellij.lang.javascript.linter.JSLinterAnnotationResult;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * The result of a Stylelint run with --fix: the fixed text of the file instead of problems.
 */
public final class StylelintFixResult extends JSLinterAnnotationResult {
  private final @NotNull String myNewFileContent;

  private StylelintFixResult(@NotNull String newFileContent) {
    super(Collections.emptyList(), null, null);
    myNewFileContent = newFileContent;
  }

  public static @NotNull StylelintFixResult create(@NotNull String newFileContent) {
    return new StylelintFixResult(newFileContent);
  }

  public @NotNull String getNewFileContent() {
    return myNewFileContent;
  }
}
