package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a function signature node.
 */
public interface JSFunctionSignature extends JSElement {
}
