package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a doc inline tag node.
 */
public interface JSDocInlineTag extends JSElement {
}
