/*
 * Replaces an expression's text with a call of the wrapper function named after a type, then
 * commits the document.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Converts an expression to a primitive through its wrapper function: {@code number} wraps {@code x} as {@code Number(x)}.
 */
public class JSInsertPrimitiveWrapperFix extends LocalQuickFixOnPsiElement {
  /**
   * Name of the wrapper function, written before the opening parenthesis.
   */
  private final String myWrapper;

  public JSInsertPrimitiveWrapperFix(String type, @NotNull JSExpression expression) {
    super(expression);
    // capitalize upper-cases only the first letter: "number" gives "Number", "string" gives
    // "String".
    myWrapper = StringUtil.capitalize(type);
  }

  @Override
  public @NotNull String getText() {
    // The title names the wrapper, such as "Number".
    return JavaScriptBundle.message("javascript.fix.insert.primitive.wrapper", myWrapper);
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return;
    // The call's parentheses group the whole expression, so "a + b" becomes "Number(a + b)"
    // without further parentheses.
    document.replaceString(startElement.getTextRange().getStartOffset(), startElement.getTextRange().getEndOffset(),
                           myWrapper + "(" + startElement.getText() + ")");
    // The commit makes the PSI tree match the edited document.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
