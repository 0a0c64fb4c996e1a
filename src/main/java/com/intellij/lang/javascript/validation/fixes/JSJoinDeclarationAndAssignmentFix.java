/*
 * Works on two elements, the declared variable and a reference inside an assignment, received as
 * startElement and endElement. invoke finds the assignment around the reference, copies its
 * right-hand text, deletes the assignment and then appends " = value" to the variable, committing
 * the document at the end. Nothing is done when the variable already has an initializer, when no
 * assignment or value is found, or when there is no document.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Joins a declaration without initializer and the later assignment to it: {@code let a; a = 1;} becomes {@code let a = 1;}.
 */
public class JSJoinDeclarationAndAssignmentFix extends LocalQuickFixOnPsiElement {
  public JSJoinDeclarationAndAssignmentFix(@NotNull JSVariable variable, @NotNull JSReferenceExpression expression) {
    // The variable becomes startElement and the reference endElement in invoke.
    super(variable, expression);
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message("javascript.fix.join.declaration.and.assignment");
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // The nearest assignment enclosing the reference supplies the value.
    JSAssignmentExpression assignment = PsiTreeUtil.getParentOfType(endElement, JSAssignmentExpression.class);
    JSExpression value = assignment != null ? assignment.getROperand() : null;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    // A variable that already has an initializer would end up with two, so the document is not
    // touched.
    if (value == null || document == null || ((JSVariable)startElement).getInitializer() != null) return;
    String valueText = value.getText();
    // The assignment comes after the declaration: it is removed (with its statement and line end) before the declaration grows.
    PsiElement removed = assignment.getParent() instanceof JSExpressionStatement ? assignment.getParent() : assignment;
    int end = removed.getTextRange().getEndOffset();
    int start = removed.getTextRange().getStartOffset();
    // Start of the line the removed text begins on.
    int lineStart = document.getLineStartOffset(document.getLineNumber(start));
    // The whole line goes, newline included, only when nothing but whitespace precedes the
    // statement on its line and '\n' follows it: for "let a;\n  a = 1;\n" the deleted range is "
    // a = 1;\n", leaving "let a;\n".
    if (document.getCharsSequence().subSequence(lineStart, start).toString().isBlank() && end < document.getTextLength() &&
        document.getCharsSequence().charAt(end) == '\n') {
      start = lineStart;
      end++;
    }
    // Deleting first keeps the variable's offsets valid, since the deleted text lies after it.
    document.deleteString(start, end);
    // Continuing the example, " = 1" after "a" gives "let a = 1;\n".
    document.insertString(startElement.getTextRange().getEndOffset(), " = " + valueText);
    // The commit makes the PSI tree match both edits.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
