package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a single type node.
 */
public interface TypeScriptSingleType extends TypeScriptType {
}
