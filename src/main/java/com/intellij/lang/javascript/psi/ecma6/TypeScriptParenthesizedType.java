package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * A type in parentheses: (A | B).
 */
public interface TypeScriptParenthesizedType extends TypeScriptType {
}
