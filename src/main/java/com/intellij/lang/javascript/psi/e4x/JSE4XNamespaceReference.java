/*
 * Marks an E4X namespace reference as a JavaScript expression, adding no members.
 */
package com.intellij.lang.javascript.psi.e4x;

import com.intellij.lang.javascript.psi.JSExpression;

public interface JSE4XNamespaceReference extends JSExpression {
}
