/*
 * Marks a kind of element node and declares nothing beyond JSElement.
 */
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

public interface JSGenericSignature extends JSElement {
}
