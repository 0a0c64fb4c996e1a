package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * A declaration that exists only for the type checker (an interface or a type alias).
 */
public interface TypeScriptCompileTimeType extends JSElement {
}
