package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a export assignment node.
 */
public interface TypeScriptExportAssignment extends JSElement {
}
