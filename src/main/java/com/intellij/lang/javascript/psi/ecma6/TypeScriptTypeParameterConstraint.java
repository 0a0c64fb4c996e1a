package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a type parameter's constraint: {@code extends U}.
 */
public interface TypeScriptTypeParameterConstraint extends JSElement {
}
