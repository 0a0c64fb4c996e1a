package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSNewExpression;

/**
 * PSI of a TypeScript new expression ({@code new A<T>(x)}).
 */
public interface TypeScriptNewExpression extends JSNewExpression {
}
