package com.intellij.lang.javascript.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the JavaScript intentions: offered on an element of JavaScript or one of its dialects.
 */
public abstract class JavaScriptIntention extends PsiElementBaseIntentionAction {

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    return element.getLanguage().isKindOf(JavascriptLanguage.INSTANCE);
  }

  /**
   * The declaration of the given class that the element belongs to (the element itself counts), looked for up to the
   * nearest block, so that a caret inside a body does not stand for the declaration around it.
   */
  protected static <T extends PsiElement> @Nullable T findParentNamedElement(@NotNull PsiElement element, @NotNull Class<T> aClass) {
    return PsiTreeUtil.getParentOfType(element, aClass, false, JSBlockStatement.class);
  }
}
