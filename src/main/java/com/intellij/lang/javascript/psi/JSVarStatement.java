package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

/**
 * A variable statement: var, let or const with its variables.
 */
public interface JSVarStatement extends JSStatement {
  /** The keyword that declares the variables; its text is the keyword as written. */
  enum VarKeyword {
    VAR("var"), LET("let"), CONST("const"), USING("using"), AWAIT_USING("await using");

    private final String myText;

    VarKeyword(String text) {
      myText = text;
    }

    public String getText() {
      return myText;
    }
  }

  /** The declaring keyword, or null when the statement has none (a field statement). */
  @Nullable VarKeyword getVarKeyword();


  /** The declarations, in order: the variables and the destructuring patterns. */
  JSInitializerOwner @NotNull [] getDeclarations();

  /** The declared variables, in order. */
  JSVariable @NotNull [] getVariables();

  /** The declared variables, read from the stubs where the statement has them. */
  JSVariable @NotNull [] getStubSafeVariables();
}
