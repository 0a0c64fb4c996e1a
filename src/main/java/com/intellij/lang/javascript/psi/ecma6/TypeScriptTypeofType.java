package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a typeof type node.
 */
public interface TypeScriptTypeofType extends TypeScriptType {
}
