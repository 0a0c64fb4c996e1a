package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSExpression;

import org.jetbrains.annotations.NotNull;

/**
 * `x.constructor === C` (or `x["constructor"] === C`): where it holds, x is a C as after `x instanceof C`.
 */
public final class TypeScriptNarrowTypeByConstructorOperation extends JSNarrowTypeByInstanceOfOperation {
  public TypeScriptNarrowTypeByConstructorOperation(@NotNull JSTypeOperation prev, @NotNull JSExpression constructor, boolean assumeTrue) {
    super(prev, constructor, assumeTrue);
  }
}
