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

  /** The text of each expression of the list ({@code A}, {@code b.C} of {@code extends A, b.C<T>}). */
  default String @NotNull [] getReferenceTexts() {
    JSExpression[] expressions = getExpressions();
    String[] texts = new String[expressions.length];
    for (int i = 0; i < expressions.length; i++) {
      texts[i] = expressions[i].getText();
    }
    return texts;
  }
}
