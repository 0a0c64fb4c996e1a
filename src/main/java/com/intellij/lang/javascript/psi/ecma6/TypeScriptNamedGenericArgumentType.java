package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * A named type argument: Name = Type.
 */
public interface TypeScriptNamedGenericArgumentType extends TypeScriptType {
}
