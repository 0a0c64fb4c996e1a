package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a literal type node.
 */
public interface TypeScriptLiteralType extends TypeScriptType {
}
