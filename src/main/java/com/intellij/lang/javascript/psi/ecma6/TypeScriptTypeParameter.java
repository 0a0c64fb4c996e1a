package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a type parameter node.
 */
public interface TypeScriptTypeParameter extends JSElement {
}
