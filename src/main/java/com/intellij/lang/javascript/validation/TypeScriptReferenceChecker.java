package com.intellij.lang.javascript.validation;

import org.jetbrains.annotations.NotNull;

/**
 * The reference checker of TypeScript code.
 */
public class TypeScriptReferenceChecker extends JSReferenceChecker {
  public TypeScriptReferenceChecker(@NotNull JSProblemReporter<?> reporter) {
    super(reporter);
  }
}
