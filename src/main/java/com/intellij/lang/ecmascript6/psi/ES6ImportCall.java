package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSElement;

/**
 * A dynamic import call: import("module").
 */
public interface ES6ImportCall extends JSExpression {
}
