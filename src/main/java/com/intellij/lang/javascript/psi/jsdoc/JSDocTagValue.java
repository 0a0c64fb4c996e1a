package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a doc tag value node.
 */
public interface JSDocTagValue extends JSElement {
}
