package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a index signature node.
 */
public interface TypeScriptIndexSignature extends TypeScriptTypeMember {
}
