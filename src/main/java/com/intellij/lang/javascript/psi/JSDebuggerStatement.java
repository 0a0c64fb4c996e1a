/*
 * Debugger statement, a statement type with no members of its own.
 */
package com.intellij.lang.javascript.psi;

public interface JSDebuggerStatement extends JSStatement {
}
