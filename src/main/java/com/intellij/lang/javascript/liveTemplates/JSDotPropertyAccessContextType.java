/*
 * Accepts a position only when the caret's leaf is the property name after a qualifier, as in the
 * name part of obj.foo. The base context type must accept first. The static form reads only the
 * given type's base, so any context type can call it with itself.
 */
package com.intellij.lang.javascript.liveTemplates;

import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class JSDotPropertyAccessContextType extends TemplateContextType {

  public JSDotPropertyAccessContextType() {
    super(JavaScriptBundle.message("js.dot.property.access.context.type"));
  }

  @Override
  public boolean isInContext(@NotNull final TemplateActionContext templateActionContext) {
    return isInContext(this, templateActionContext);
  }

  public static boolean isInContext(@NotNull final TemplateContextType contextType, @NotNull final TemplateActionContext templateActionContext) {
    final TemplateContextType contextTypeBase = contextType.getBaseContextType();
    if (contextTypeBase != null && contextTypeBase.isInContext(templateActionContext)) {
      final PsiElement at = templateActionContext.getFile().findElementAt(templateActionContext.getStartOffset());
      if (at == null) return false;

      PsiElement parent = at.getParent();
      // For obj.foo with the caret on foo, the parent is the reference obj.foo, its qualifier is
      // obj and its name element is the leaf, so this holds. For a bare foo the qualifier is null,
      // and it fails.
      return parent instanceof JSReferenceExpression &&
             ((JSReferenceExpression)parent).getQualifier() != null &&
             ((JSReferenceExpression)parent).getReferenceNameElement() == at;
    }
    return false;
  }
}
