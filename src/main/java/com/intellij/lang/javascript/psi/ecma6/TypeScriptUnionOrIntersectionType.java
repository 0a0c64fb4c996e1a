package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a union or intersection type node.
 */
public interface TypeScriptUnionOrIntersectionType extends TypeScriptType {
}
