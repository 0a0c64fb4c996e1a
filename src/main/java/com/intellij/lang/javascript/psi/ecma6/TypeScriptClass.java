package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;

/**
 * PSI of a class node.
 */
public interface TypeScriptClass extends JSClass {
}
