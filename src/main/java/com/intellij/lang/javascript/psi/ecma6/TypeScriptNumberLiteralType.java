package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a number literal used as a type: 1 | 2.
 */
public interface TypeScriptNumberLiteralType extends TypeScriptLiteralType {
}
