/*
 * Concrete expression context type whose whole check is inherited from
 * JSExpressionContextTypeBase.
 */
package com.intellij.lang.javascript.liveTemplates.javascript;

import com.intellij.lang.javascript.liveTemplates.JSExpressionContextTypeBase;

public class JSExpressionContextType extends JSExpressionContextTypeBase {
}
