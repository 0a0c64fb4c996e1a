package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSLiteralExpression;

/**
 * PSI of a string template expression node.
 */
public interface JSStringTemplateExpression extends JSLiteralExpression {
}
