package com.intellij.lang.typescript.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a entity name node.
 */
public interface TypeScriptEntityName extends JSElement {
}
