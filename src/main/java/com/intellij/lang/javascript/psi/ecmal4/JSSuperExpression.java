/*
 * Marks a kind of expression node and declares nothing beyond JSExpression.
 */
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSExpression;

public interface JSSuperExpression extends JSExpression {
}
