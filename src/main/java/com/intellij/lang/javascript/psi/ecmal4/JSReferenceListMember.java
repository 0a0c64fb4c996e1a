package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a reference list member node.
 */
public interface JSReferenceListMember extends JSElement {
}
