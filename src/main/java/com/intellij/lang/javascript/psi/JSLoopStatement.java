/*
 * Declares no members and is the common supertype that JSForStatement and JSForInStatement extend.
 */
package com.intellij.lang.javascript.psi;

public interface JSLoopStatement extends JSStatement {
}
