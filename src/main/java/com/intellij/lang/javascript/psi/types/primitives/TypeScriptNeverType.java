package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;

/**
 * The TypeScript type never: the type with no values, the empty union.
 */
public interface TypeScriptNeverType extends JSType {
}
