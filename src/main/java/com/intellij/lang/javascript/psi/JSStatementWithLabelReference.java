package com.intellij.lang.javascript.psi;

/**
 * PSI of a statement with label reference node.
 */
public interface JSStatementWithLabelReference extends JSStatement {
}
