/*
 * Makes a function async by inserting async into the document text, at an offset chosen from the
 * function's syntax. It then commits the document so that the PSI matches the new text.
 * isAvailable hides the fix once the function already carries an async keyword.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes a function async: {@code async} before its {@code function} keyword, before a method's name, or before an arrow
 * function.
 */
public class ES6MakeFunctionAsyncFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public ES6MakeFunctionAsyncFix(@NotNull JSFunction function) {
    super(function);
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message("javascript.fix.make.function.async");
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // Only direct children of the function's node are searched, so the fix is available unless the
    // function itself has an async keyword.
    return startElement.getNode().findChildByType(JSTokenTypes.ASYNC_KEYWORD) == null;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    JSFunction function = (JSFunction)startElement;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    // If the file has no document, nothing is changed.
    if (document == null) return;
    ASTNode functionKeyword = function.getNode().findChildByType(JSTokenTypes.FUNCTION_KEYWORD);
    PsiElement name = function.getNameIdentifier();
    // The checks run in order: first the function keyword (function f() becomes async function
    // f()), then a non-arrow function's name (m() becomes async m()), and otherwise the function's
    // own start, which puts async before an arrow function's parameters.
    int offset = functionKeyword != null ? functionKeyword.getTextRange().getStartOffset()
                 : !function.isArrowFunction() && name != null ? name.getTextRange().getStartOffset()
                 : function.getTextRange().getStartOffset();
    document.insertString(offset, "async ");
    // The commit lets later PSI reads see the inserted keyword.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
