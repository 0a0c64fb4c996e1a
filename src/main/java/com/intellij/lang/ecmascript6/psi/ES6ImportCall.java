package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSElement;

/**
 * A dynamic import call: import("module"); in a type, the import of an import type (import("module").A), which holds the
 * module's string itself.
 */
public interface ES6ImportCall extends JSExpression {
}
