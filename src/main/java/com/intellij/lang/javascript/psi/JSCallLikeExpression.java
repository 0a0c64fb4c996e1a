package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * An expression that calls a function: a call, a new expression, a tagged template, a decorator.
 */
public interface JSCallLikeExpression extends JSExpression, JSCallItem {
  /** The callee (`a.f` in `a.f(x)`); null where the code is incomplete. */
  @Nullable JSExpression getMethodExpression();
}
