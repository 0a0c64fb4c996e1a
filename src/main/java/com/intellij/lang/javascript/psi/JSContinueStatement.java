/*
 * Continue statement; like break, it takes its label reference from its parent interface.
 */
package com.intellij.lang.javascript.psi;

public interface JSContinueStatement extends JSStatementWithLabelReference {
}
