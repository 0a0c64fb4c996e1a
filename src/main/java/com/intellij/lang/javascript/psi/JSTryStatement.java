/*
 * Try statement marker, declaring no members of its own beyond JSStatement.
 */
package com.intellij.lang.javascript.psi;

public interface JSTryStatement extends JSStatement {
}
