package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.JSExpression;

import org.jetbrains.annotations.NotNull;

/**
 * Narrowing a value by a type guard ({@code typeof x === "string"}, {@code x instanceof A}) before a use
 * that needs the narrower type.
 */
public final class TypeScriptTypeGuardFixHelper {
  private TypeScriptTypeGuardFixHelper() {
  }

  /** What a type guard checks: the expression whose type is narrowed. */
  public static final class JSTypeGuardFixData {
    @NotNull private final JSExpression myCheckedExpression;

    public JSTypeGuardFixData(@NotNull JSExpression checkedExpression) {
      myCheckedExpression = checkedExpression;
    }

    @NotNull
    public JSExpression getCheckedExpression() {
      return myCheckedExpression;
    }
  }
}
