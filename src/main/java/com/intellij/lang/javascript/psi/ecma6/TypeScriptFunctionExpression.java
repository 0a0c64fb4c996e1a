package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSFunctionExpression;

/**
 * PSI of a TypeScript function expression or arrow function, which may have type parameters of its own.
 */
public interface TypeScriptFunctionExpression extends JSFunctionExpression, TypeScriptTypeParameterListOwner {
}
