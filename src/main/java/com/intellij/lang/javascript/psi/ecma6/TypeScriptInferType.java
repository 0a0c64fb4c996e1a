package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a infer type node.
 */
public interface TypeScriptInferType extends TypeScriptType {
}
