package com.intellij.lang.javascript.validation;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the arguments of calls against the signatures of the called functions, reporting through the type checker.
 */
public class JSFunctionSignatureChecker {
  protected final @NotNull JSTypeChecker myTypeChecker;

  public JSFunctionSignatureChecker(@NotNull JSTypeChecker typeChecker) {
    myTypeChecker = typeChecker;
  }
}
