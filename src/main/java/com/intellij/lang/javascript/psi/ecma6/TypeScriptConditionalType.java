package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a conditional type node.
 */
public interface TypeScriptConditionalType extends TypeScriptType {
}
