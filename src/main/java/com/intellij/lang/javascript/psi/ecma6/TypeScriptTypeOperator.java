package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * A type built with a type operator: keyof T, unique symbol, readonly T[].
 */
public interface TypeScriptTypeOperator extends TypeScriptType {
}
