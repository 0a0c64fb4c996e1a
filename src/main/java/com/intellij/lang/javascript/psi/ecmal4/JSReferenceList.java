package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a reference list node.
 */
public interface JSReferenceList extends JSElement {
  /** The expressions of the list in order ({@code A, b.C<T>} of {@code extends A, b.C<T>}). */
  JSExpression @NotNull [] getExpressions();

  /** The members of the list: its expressions. */
  default JSExpression @NotNull [] getMembers() {
    return getExpressions();
  }
}
