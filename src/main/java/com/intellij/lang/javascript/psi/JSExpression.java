/*
 * Common supertype of the expression interfaces, combining JSElement and JSReferenceItem.
 */
package com.intellij.lang.javascript.psi;

public interface JSExpression extends JSElement, JSReferenceItem {
}
