package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a reference list node.
 */
public interface JSReferenceList extends JSElement {
}
