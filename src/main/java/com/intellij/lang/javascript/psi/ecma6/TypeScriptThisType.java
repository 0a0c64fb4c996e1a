package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a this type node.
 */
public interface TypeScriptThisType extends TypeScriptType {
}
