/*
 * Builds module reference info for a JSX tag, from its name and the hint flag that
 * JSModuleReferenceExpressionInfo derives from it.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;

public class JSLiteralExpressionReferenceInfo extends JSSimpleModuleReferenceInfo{
  public JSLiteralExpressionReferenceInfo(JSXmlLiteralExpression xmlLiteralExpression) {
    super(xmlLiteralExpression.getName(), JSModuleReferenceExpressionInfo.isShowHint(xmlLiteralExpression));
  }
}
