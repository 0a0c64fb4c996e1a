// Stand-in for the host platform's StringBasedPostfixTemplate: replaces the expression by a live template's text.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TextExpression;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class StringBasedPostfixTemplate extends PostfixTemplateWithExpressionSelector {
  protected StringBasedPostfixTemplate(@NotNull String name, @NotNull String example,
                                       @NotNull PostfixTemplateExpressionSelector selector) {
    super(name, example, selector);
  }

  /** Deletes the element to remove, then starts the template there with $expr$ set to the expression's text. */
  @Override
  protected final void expandForChooseExpression(@NotNull PsiElement expr, @NotNull Editor editor) {
    String templateString = getTemplateString(expr);
    if (templateString == null) return;
    // The template is never set to reformat, unlike the platform, which reformats it unless
    // shouldReformat returns false.
    TemplateImpl template = TemplateManager.getInstance(expr.getProject()).createTemplate("", "", templateString);
    TextExpression text = new TextExpression(expr.getText());
    template.addVariable("expr", text, text, false);
    setVariables(template, expr);
    TextRange range = getElementToRemove(expr).getTextRange();
    editor.getDocument().deleteString(range.getStartOffset(), range.getEndOffset());
    editor.getCaretModel().moveToOffset(range.getStartOffset());
    TemplateManager.getInstance(expr.getProject()).startTemplate(editor, template);
  }

  public abstract @Nullable String getTemplateString(@NotNull PsiElement element);

  public void setVariables(@NotNull Template template, @NotNull PsiElement element) {
  }

  protected PsiElement getElementToRemove(PsiElement expr) {
    return expr;
  }
}
