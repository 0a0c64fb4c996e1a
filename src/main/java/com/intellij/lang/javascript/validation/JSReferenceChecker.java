package com.intellij.lang.javascript.validation;

import org.jetbrains.annotations.NotNull;

/**
 * Checks JavaScript references that resolve to nothing and reports them through its reporter.
 */
public class JSReferenceChecker {
  protected final @NotNull JSProblemReporter<?> myReporter;

  public JSReferenceChecker(@NotNull JSProblemReporter<?> reporter) {
    myReporter = reporter;
  }
}
