package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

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
}
