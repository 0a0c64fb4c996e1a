package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSStatement;

/**
 * PSI of a use namespace directive node.
 */
public interface JSUseNamespaceDirective extends JSStatement {
}
