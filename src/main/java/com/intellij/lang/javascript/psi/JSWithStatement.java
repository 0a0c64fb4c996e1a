/*
 * Declares a statement type that adds no members to JSStatement.
 */
package com.intellij.lang.javascript.psi;

public interface JSWithStatement extends JSStatement {
}
