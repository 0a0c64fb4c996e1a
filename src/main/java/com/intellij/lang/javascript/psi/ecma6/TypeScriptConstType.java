package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a const type node.
 */
public interface TypeScriptConstType extends TypeScriptType {
}
