/*
 * Limits statement templates to top-level positions. JSStatementContextType runs the filter on
 * candidate elements, and the filter keeps only an expression statement whose context ES6PsiUtil
 * treats as an export scope. The base context type must then accept too, and a missing base makes
 * the result false.
 */
package com.intellij.lang.javascript.liveTemplates;

import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JSStatementContextType;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class JSTopLevelStatementTypeBase extends TemplateContextType {
  protected JSTopLevelStatementTypeBase() { super(JavaScriptBundle.message("js.top.level.statement.context.type")); }

  @Override
  public boolean isInContext(@NotNull final TemplateActionContext templateActionContext) {
    if (!JSStatementContextType.isInContext(templateActionContext, el -> {
      if (!(el instanceof JSExpressionStatement)) return false;
      PsiElement context = el.getContext();
      // A statement whose context is a TypeScriptModule is excluded even when that context would
      // count as an export scope.
      return !(context instanceof TypeScriptModule) && ES6PsiUtil.isExportScope(context);
    })) {
      return false;
    }
    final TemplateContextType template = getBaseContextType();
    return template != null && template.isInContext(templateActionContext);
  }
}
