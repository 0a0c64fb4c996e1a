package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a module node.
 */
public interface TypeScriptModule extends JSElement {
}
