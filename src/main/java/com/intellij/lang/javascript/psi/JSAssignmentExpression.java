package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * PSI of a assignment expression node.
 */
public interface JSAssignmentExpression extends JSBinaryExpression {
  /** The assigned target as a definition ({@code a.b} in {@code a.b = 1}), if it is one. */
  @Nullable JSDefinitionExpression getDefinitionExpression();
}
