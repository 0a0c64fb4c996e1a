/*
 * Break statement type; its label reference comes from JSStatementWithLabelReference.
 */
package com.intellij.lang.javascript.psi;

public interface JSBreakStatement extends JSStatementWithLabelReference {
}
