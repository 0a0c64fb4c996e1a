/*
 * Expression node with no members of its own beyond JSExpression.
 */
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSExpression;

public interface ES6DoExpression extends JSExpression {
}
