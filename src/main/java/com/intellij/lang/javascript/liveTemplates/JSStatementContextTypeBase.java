/*
 * Accepts a template where JSStatementContextType finds a statement position, using a filter that
 * lets every candidate through. The base context type must then accept as well, and with no base
 * type it never applies.
 */
package com.intellij.lang.javascript.liveTemplates;

import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.lang.javascript.JSStatementContextType;
import com.intellij.lang.javascript.JavaScriptBundle;

import org.jetbrains.annotations.NotNull;

public abstract class JSStatementContextTypeBase extends TemplateContextType {
  protected JSStatementContextTypeBase() { super(JavaScriptBundle.message("js.statement.context.type")); }

  @Override
  public boolean isInContext(@NotNull final TemplateActionContext templateActionContext) {
    if (!JSStatementContextType.isInContext(templateActionContext, it -> true)) {
      return false;
    }
    final TemplateContextType template = getBaseContextType();
    return template != null && template.isInContext(templateActionContext);
  }

}
