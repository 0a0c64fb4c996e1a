package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/**
 * A helper type used inside type evaluation (e.g. a placeholder); such types are not substituted and not matched against
 * generic parameters.
 */
public interface JSUtilType extends JSType {
}
