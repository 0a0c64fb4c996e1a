package com.intellij.lang.javascript.template.postfix;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector;
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A JavaScript postfix template written as a template string; an expression that stands as a whole
 * statement is replaced together with its statement, so the template ends the statement itself
 * (see {@link JSPostfixTemplateUtils#endTemplate}).
 */
public abstract class JSStringBasedPostfixTemplate extends StringBasedPostfixTemplate {
  protected JSStringBasedPostfixTemplate(@NotNull String name, @NotNull String example, @NotNull PostfixTemplateExpressionSelector selector) {
    super(name, example, selector);
  }

  @Override
  protected PsiElement getElementToRemove(PsiElement expr) {
    PsiElement parent = expr.getParent();
    return parent instanceof JSExpressionStatement ? parent : expr;
  }
}
