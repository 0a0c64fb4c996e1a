package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a Flow maybe type node: ?T, which also admits null and undefined.
 */
public interface FlowJSMaybeType extends TypeScriptType {
}
