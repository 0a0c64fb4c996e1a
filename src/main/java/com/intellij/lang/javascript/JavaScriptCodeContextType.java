package com.intellij.lang.javascript;

import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The JavaScript live-template context: code of JavaScript or one of its dialects, outside comments
 * and string literals. The narrower JavaScript contexts name it as their base context.
 */
public class JavaScriptCodeContextType extends TemplateContextType {
  public JavaScriptCodeContextType() {
    super(JavaScriptBundle.message("javascript.template.context.type"));
  }

  @Override
  public boolean isInContext(@NotNull TemplateActionContext templateActionContext) {
    return areJavaScriptTemplatesApplicable(templateActionContext.getFile().findElementAt(templateActionContext.getStartOffset()));
  }

  public static boolean areJavaScriptTemplatesApplicable(@Nullable PsiElement at) {
    if (at == null || !at.getLanguage().isKindOf(JavascriptLanguage.INSTANCE)) return false;
    ASTNode node = at.getNode();
    return node == null || !JSTokenTypes.COMMENTS.contains(node.getElementType()) && !JSTokenTypes.STRING_LITERALS.contains(node.getElementType());
  }
}
