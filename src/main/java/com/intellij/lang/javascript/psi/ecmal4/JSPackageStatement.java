package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSStatement;

/**
 * PSI of a package statement node.
 */
public interface JSPackageStatement extends JSStatement {
}
