package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.types.JSEvaluableType;

/**
 * An evaluable type that has no meaning of its own: it is always unwrapped to its evaluated type before use.
 */
public interface JSEvaluableOnlyType extends JSEvaluableType {
}
