package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a type declaration node.
 */
public interface JSTypeDeclaration extends JSElement {
}
