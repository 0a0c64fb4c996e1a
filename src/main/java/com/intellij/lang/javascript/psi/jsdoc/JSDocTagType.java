package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a doc tag type node.
 */
public interface JSDocTagType extends JSElement {
}
