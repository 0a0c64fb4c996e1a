/*
 * Do-while loop, a loop statement type declaring nothing beyond JSLoopStatement.
 */
package com.intellij.lang.javascript.psi;

public interface JSDoWhileStatement extends JSLoopStatement {
}
