/*
 * Marks a with clause as a JavaScript element, declaring no members.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

public interface JSWithClause extends JSElement {
}
