package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a indexed access type node.
 */
public interface TypeScriptIndexedAccessType extends TypeScriptType {
}
