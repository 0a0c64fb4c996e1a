package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;

/**
 * PSI of a type alias node.
 */
public interface TypeScriptTypeAlias extends JSClass {
}
