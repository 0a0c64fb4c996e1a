/*
 * Adds no behavior of its own: the TypeScript function signature checker hands the given type
 * checker to JSFunctionSignatureChecker and inherits all its checks.
 */
package com.intellij.lang.typescript.validation;

import com.intellij.lang.javascript.validation.JSFunctionSignatureChecker;
import com.intellij.lang.javascript.validation.JSTypeChecker;
import org.jetbrains.annotations.NotNull;

/**
 * The function signature checker of TypeScript code.
 */
public class TypeScriptFunctionSignatureChecker extends JSFunctionSignatureChecker {
  public TypeScriptFunctionSignatureChecker(@NotNull JSTypeChecker typeChecker) {
    super(typeChecker);
  }
}
