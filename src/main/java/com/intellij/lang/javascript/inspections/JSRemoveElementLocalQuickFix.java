/*
 * Deletes the nearest JavaScript element at or above the given PSI element. The description passed
 * to the constructor only fills in the fix's text.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.validation.fixes.FixAndIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Removes the JavaScript element a problem was reported on (or the one at the caret).
 */
public class JSRemoveElementLocalQuickFix extends FixAndIntentionAction {
  private final String myElementDescription;

  public JSRemoveElementLocalQuickFix(String elementDescription) {
    myElementDescription = elementDescription;
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message("javascript.fix.remove.element", myElementDescription);
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull PsiElement psiElement, @Nullable Editor editor) {
    // The lookup is non-strict, so the given element itself is deleted when it is a JSElement; if
    // no JSElement encloses it, nothing happens.
    JSElement element = PsiTreeUtil.getNonStrictParentOfType(psiElement, JSElement.class);
    if (element != null) element.delete();
  }
}
