package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/**
 * A type that stands for code (an expression or reference) and becomes a real type when substituted.
 */
public interface JSCodeBasedType extends JSType {
}
