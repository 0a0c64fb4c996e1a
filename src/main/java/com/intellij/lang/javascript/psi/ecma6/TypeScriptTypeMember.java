package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a type member node.
 */
public interface TypeScriptTypeMember extends JSElement {
}
