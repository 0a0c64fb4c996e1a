package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSStatement;

/**
 * PSI of a import statement node.
 */
public interface JSImportStatement extends JSStatement {
}
