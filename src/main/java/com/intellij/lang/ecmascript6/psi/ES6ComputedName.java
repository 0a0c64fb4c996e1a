package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * A computed member name: [expression].
 */
public interface ES6ComputedName extends JSElement {
  /** Whether the expression in the brackets is a number literal ({@code [0]}). */
  boolean isExpressionNumericLiteral();
}
