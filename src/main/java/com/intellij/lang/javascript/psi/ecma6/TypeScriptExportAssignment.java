package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.ecmascript6.psi.JSExportAssignment;

/**
 * PSI of a export assignment node.
 */
public interface TypeScriptExportAssignment extends JSExportAssignment {
}
