package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a array type node.
 */
public interface TypeScriptArrayType extends TypeScriptType {
}
