package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a object type node.
 */
public interface TypeScriptObjectType extends TypeScriptType {
}
