package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a Flow function type node: (x: number) => string, or string => void with a bare parameter type.
 */
public interface FlowJSFunctionType extends TypeScriptFunctionType {
}
