package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * PSI of a call expression node.
 */
public interface JSCallExpression extends JSCallLikeExpression {
  /** The called expression, read from the stub where the call has one. */
  @Nullable JSExpression getStubSafeMethodExpression();

  /** Whether this is a CommonJS {@code require("...")} call. */
  boolean isRequireCall();
}
