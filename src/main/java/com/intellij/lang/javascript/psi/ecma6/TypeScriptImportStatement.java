package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSElement;

/**
 * A TypeScript import-equals declaration: import x = require("m") or import x = A.B.
 */
public interface TypeScriptImportStatement extends JSStatement {
}
