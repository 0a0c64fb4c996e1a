package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a string literal used as a type: "a" | "b".
 */
public interface TypeScriptStringLiteralType extends TypeScriptLiteralType {
}
