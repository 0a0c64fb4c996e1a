/*
 * Declares a loop statement type that adds no members to JSLoopStatement.
 */
package com.intellij.lang.javascript.psi;

public interface JSWhileStatement extends JSLoopStatement {
}
