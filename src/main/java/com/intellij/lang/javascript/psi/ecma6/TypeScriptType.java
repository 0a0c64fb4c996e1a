package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a type node.
 */
public interface TypeScriptType extends JSTypeDeclaration {
}
