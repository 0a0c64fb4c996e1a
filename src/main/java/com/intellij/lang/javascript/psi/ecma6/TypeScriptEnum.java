package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;

/**
 * PSI of a enum node.
 */
public interface TypeScriptEnum extends JSClass {
}
