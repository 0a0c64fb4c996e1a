/*
 * Builds a TypeScript type checker by passing the given problem reporter to JSTypeChecker; all
 * checking is inherited unchanged.
 */
package com.intellij.lang.typescript.validation;

import com.intellij.lang.javascript.validation.JSProblemReporter;
import com.intellij.lang.javascript.validation.JSTypeChecker;
import org.jetbrains.annotations.NotNull;

/**
 * The type checker of TypeScript code.
 */
public class TypeScriptTypeChecker extends JSTypeChecker {
  public TypeScriptTypeChecker(@NotNull JSProblemReporter<?> reporter) {
    super(reporter);
  }
}
