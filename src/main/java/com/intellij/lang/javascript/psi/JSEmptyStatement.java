/*
 * Empty statement type, a bare statement with no members.
 */
package com.intellij.lang.javascript.psi;

public interface JSEmptyStatement extends JSStatement {
}
