package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a awaited type node.
 */
public interface TypeScriptAwaitedType extends TypeScriptType {
}
