/*
 * Quick fix that inserts await for the expression it was created on. It chooses among three edits
 * by the expression's parent and the async generator flag, then commits the document so the PSI
 * tree matches.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Awaits a promise: writes {@code await} before the expression (parenthesized where a member is read from it). An async
 * generator iterated by a for-of loop is awaited by the loop: {@code for await (... of ...)}.
 */
public class ES6InsertAwaitFix extends LocalQuickFixOnPsiElement {
  private final boolean myAsyncGenerator;

  public ES6InsertAwaitFix(@NotNull JSExpression expression, boolean isAsyncGenerator) {
    super(expression);
    myAsyncGenerator = isAsyncGenerator;
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message("javascript.fix.insert.await");
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return;
    PsiElement parent = startElement.getParent();
    // The for keyword is looked up only when the expression's parent is the loop statement itself.
    ASTNode forKeyword = parent instanceof JSForInStatement ? parent.getNode().findChildByType(JSTokenTypes.FOR_KEYWORD) : null;
    if (myAsyncGenerator && forKeyword != null) {
      // Written right after the keyword, this turns for (x of gen()) into for await (x of gen()).
      document.insertString(forKeyword.getTextRange().getEndOffset(), " await");
    }
    else if (parent instanceof JSReferenceExpression && ((JSReferenceExpression)parent).getQualifier() == startElement) {
      document.replaceString(startElement.getTextRange().getStartOffset(), startElement.getTextRange().getEndOffset(),
                             "(await " + startElement.getText() + ")");
    }
    else {
      // In any other place the prefix alone is enough: p becomes await p.
      document.insertString(startElement.getTextRange().getStartOffset(), "await ");
    }
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
