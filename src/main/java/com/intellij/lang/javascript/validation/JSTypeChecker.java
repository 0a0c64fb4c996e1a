package com.intellij.lang.javascript.validation;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the types of JavaScript expressions against each other and reports what does not fit through its reporter.
 */
public class JSTypeChecker {
  protected final @NotNull JSProblemReporter<?> myReporter;

  public JSTypeChecker(@NotNull JSProblemReporter<?> reporter) {
    myReporter = reporter;
  }

  public @NotNull JSProblemReporter<?> getReporter() {
    return myReporter;
  }
}
