package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSExpression;

public interface TypeScriptNotNullExpression extends JSExpression {
}
