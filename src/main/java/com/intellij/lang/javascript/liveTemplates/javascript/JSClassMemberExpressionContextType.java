/*
 * Class-member expression context type that runs the same check as
 * JSClassMemberStatementContextType, passing itself so that its own base context type is
 * consulted. Only the name handed to the superclass differs.
 */
package com.intellij.lang.javascript.liveTemplates.javascript;

import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.lang.javascript.JavaScriptBundle;

import org.jetbrains.annotations.NotNull;

public class JSClassMemberExpressionContextType extends TemplateContextType {

  protected JSClassMemberExpressionContextType() {
    super(JavaScriptBundle.message("js.class.member.expression.context.type"));
  }

  @Override
  public boolean isInContext(@NotNull TemplateActionContext templateActionContext) {
    return JSClassMemberStatementContextType.isInContext(this, templateActionContext);
  }
}
