package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a attribute node.
 */
public interface JSAttribute extends JSElement {
}
