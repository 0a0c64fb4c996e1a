package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a attribute list node.
 */
public interface JSAttributeList extends JSElement {
}
