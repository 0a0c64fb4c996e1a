package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/**
 * A type whose real value is found by evaluation (resolve) when it is substituted.
 */
public interface JSEvaluableType extends JSType {
}
