package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSStatement;

/**
 * PSI of a namespace declaration node.
 */
public interface JSNamespaceDeclaration extends JSStatement {
}
