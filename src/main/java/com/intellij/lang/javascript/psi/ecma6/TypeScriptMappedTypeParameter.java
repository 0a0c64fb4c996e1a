package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a mapped type parameter node.
 */
public interface TypeScriptMappedTypeParameter extends JSElement {
}
