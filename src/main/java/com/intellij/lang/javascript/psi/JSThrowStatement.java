/*
 * Throw statement marker, declaring no members beyond JSStatement's own.
 */
package com.intellij.lang.javascript.psi;

public interface JSThrowStatement extends JSStatement {
}
