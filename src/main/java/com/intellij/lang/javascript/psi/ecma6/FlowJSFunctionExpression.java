package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSFunctionExpression;

/**
 * PSI of a Flow function expression or arrow function.
 */
public interface FlowJSFunctionExpression extends JSFunctionExpression {
}
