package com.intellij.lang.javascript.psi;

/**
 * PSI of a function property node.
 */
public interface JSFunctionProperty extends JSProperty, JSFunction {
}
