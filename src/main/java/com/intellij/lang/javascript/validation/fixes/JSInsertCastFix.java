package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Casts an expression to a type: the cast text is written in the form the context's dialect reads.
 */
public class JSInsertCastFix extends LocalQuickFixOnPsiElement {
  private final String myType;

  public JSInsertCastFix(String type, @NotNull JSExpression expression) {
    super(expression);
    myType = type;
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message("javascript.fix.insert.cast", myType);
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  /** Writes the expression as the cast, in parentheses so that it binds as the expression did. */
  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return;
    document.replaceString(startElement.getTextRange().getStartOffset(), startElement.getTextRange().getEndOffset(),
                           "(" + getCast(myType, startElement.getText(), startElement) + ")");
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }

  /**
   * A type assertion of the expression text: "<Type>expr", or "expr as Type" in JSX, where an
   * angle bracket would open a tag.
   */
  @NotNull
  public static String getCast(@NotNull String type, @NotNull String expression, @NotNull PsiElement context) {
    if (DialectDetector.isJSX(context)) {
      return expression + " as " + type;
    }
    return "<" + type + ">" + expression;
  }
}
