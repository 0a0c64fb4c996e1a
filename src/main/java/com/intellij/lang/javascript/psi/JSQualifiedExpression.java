package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * An expression with a qualifier before a dot: a reference {@code a.b} or an indexed access {@code a[i]}.
 */
public interface JSQualifiedExpression extends JSExpression {
  /** The expression before the dot, or null for an unqualified name. */
  @Nullable JSExpression getQualifier();
}
