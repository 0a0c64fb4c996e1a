package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a doc description node.
 */
public interface JSDocDescription extends JSElement {
}
