/*
 * Decides whether a template may be offered inside a class body. The leaf at the caret's start
 * offset must sit directly under a JSField. That field's containing class must exist and be
 * neither a TypeScript compile-time type nor a TypeScript enum. Only after that is the configured
 * base context type asked about the same context.
 */
package com.intellij.lang.javascript.liveTemplates;

import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.JavaScriptCodeContextType;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSClassContextTypeBase extends TemplateContextType {
  protected JSClassContextTypeBase() {
    super(JavaScriptBundle.message("js.class.context.type"));
  }

  @Override
  public boolean isInContext(@NotNull final TemplateActionContext context) {
    if (!isInContext(context.getFile().findElementAt(context.getStartOffset()))) {
      return false;
    }

    // A subclass with no base context type is never in context, because null here gives false.
    final TemplateContextType contextType = getBaseContextType();
    return contextType != null && contextType.isInContext(context);
  }

  public static boolean isInContext(@Nullable final PsiElement at) {
    if (!JavaScriptCodeContextType.areJavaScriptTemplatesApplicable(at)) {
      return false;
    }

    final PsiElement atParent = at.getParent();
    if (!(atParent instanceof JSField)) return false;
    final JSClass jsClass = JSUtils.getMemberContainingClass(atParent);
    // A null containing class rejects the position too, so a field that is not a class member
    // never qualifies.
    return jsClass != null && !(jsClass instanceof TypeScriptCompileTimeType) && !(jsClass instanceof TypeScriptEnum);
  }
}
