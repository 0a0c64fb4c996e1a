package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a function type node.
 */
public interface TypeScriptFunctionType extends TypeScriptType {
}
