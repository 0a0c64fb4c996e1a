/*
 * Statement PSI; as a suppression holder, inspections can be suppressed before it.
 */
package com.intellij.lang.javascript.psi;

public interface JSStatement extends JSSourceElement, JSSuppressionHolder {
}
