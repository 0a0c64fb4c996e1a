package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a type parameter's default: {@code = V}.
 */
public interface TypeScriptTypeParameterDefault extends JSElement {
}
