package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An expression that calls a function: a call, a new expression, a tagged template, a decorator.
 */
public interface JSCallLikeExpression extends JSExpression, JSCallItem {
  /** The callee (`a.f` in `a.f(x)`); null where the code is incomplete. */
  @Nullable JSExpression getMethodExpression();

  JSExpression @NotNull [] getArguments();

  /** The index of the parameter the first argument binds to. */
  default int getFirstArgumentIndex() {
    return 0;
  }
}
