/*
 * Catch block element type, declaring no members beyond JSElement.
 */
package com.intellij.lang.javascript.psi;

public interface JSCatchBlock extends JSElement {
}
