package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a class node.
 */
public interface JSClass extends JSElement {
}
