package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a doc tag namepath node.
 */
public interface JSDocTagNamepath extends JSElement {
}
