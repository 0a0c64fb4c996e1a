/*
 * Decides whether the caret sits where an expression may go. The leaf at the start offset must
 * belong to an unqualified JSReferenceExpression that is not in a strict type context, and the
 * base context type must also accept. The reference's parent is then screened by checkGrandParent.
 * JSStatementContextType.isSeparatedMinusName gets the first say, using that same screen as its
 * callback.
 */
package com.intellij.lang.javascript.liveTemplates;

import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.javascript.JSStatementContextType;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.JavaScriptCodeContextType;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSExpressionContextTypeBase extends TemplateContextType {
  protected JSExpressionContextTypeBase() {
    super(JavaScriptBundle.message("js.expression.context.type"));
  }

  @Override
  public boolean isInContext(@NotNull final TemplateActionContext context) {
    if (!isInContext(context.getFile().findElementAt(context.getStartOffset()))) {
      return false;
    }

    final TemplateContextType contextType = getBaseContextType();
    return contextType != null && contextType.isInContext(context);
  }

  public static boolean isInContext(@Nullable PsiElement at) {
    if (!JavaScriptCodeContextType.areJavaScriptTemplatesApplicable(at)) {
      return false;
    }
    PsiElement parent = at.getParent();
    JSReferenceExpression jsReferenceExpression = parent instanceof JSReferenceExpression ? (JSReferenceExpression)parent : null;

    // Strict type contexts are rejected before the qualifier test. Qualified names such as a.b
    // fail next, so only a bare name reaches the grandparent checks.
    if (jsReferenceExpression != null && JSResolveUtil.isExprInStrictTypeContext(jsReferenceExpression)) {
      return false;
    }
    if (jsReferenceExpression == null || jsReferenceExpression.getQualifier() != null) return false;

    PsiElement grandParent = parent.getParent();

    // When this accepts, the direct grandparent is not examined at all.
    if (JSStatementContextType.isSeparatedMinusName(parent, JSExpressionContextTypeBase::checkGrandParent)) return true;

    return checkGrandParent(grandParent);
  }

  /**
   * Returns true for any parent except a shorthand property such as { foo } or an expression
   * statement made of the bare name alone.
   */
  public static boolean checkGrandParent(@NotNull PsiElement grandParent) {
    if (grandParent instanceof ES6Property && ((ES6Property)grandParent).isShorthanded()) return false;

    if (grandParent instanceof JSExpressionStatement) return false;

    return true;
  }
}
