/*
 * Declares no members of its own and only narrows JSLoopStatement to a type that instanceof checks
 * can match.
 */
package com.intellij.lang.javascript.psi;

public interface JSForStatement extends JSLoopStatement {
}
