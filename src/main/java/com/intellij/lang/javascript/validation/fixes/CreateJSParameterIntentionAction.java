/*
 * Quick fix that appends the unresolved name to the parameter list of the nearest function
 * enclosing the reference. It writes the name just before that list's closing parenthesis in the
 * document and commits the document afterwards.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the unresolved name as the last parameter of the function that uses it.
 */
public class CreateJSParameterIntentionAction implements LocalQuickFix {
  private final JSReferenceExpression myReferenceExpression;
  private final String myReferencedName;

  public CreateJSParameterIntentionAction(JSReferenceExpression referenceExpression, String referencedName) {
    myReferenceExpression = referenceExpression;
    myReferencedName = referencedName;
  }

  @Override
  public @NotNull String getFamilyName() {
    return JavaScriptBundle.message("javascript.create.parameter.intention.name", myReferencedName);
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    JSFunction function = PsiTreeUtil.getParentOfType(myReferenceExpression, JSFunction.class);
    JSParameterList parameterList = function != null ? function.getParameterList() : null;
    // Insertion is anchored on the closing parenthesis token. A reference outside any function, or
    // a list without that token, leaves the code unchanged.
    ASTNode rParen = parameterList != null ? parameterList.getNode().findChildByType(JSTokenTypes.RPAR) : null;
    Document document = PsiDocumentManager.getInstance(project).getDocument(myReferenceExpression.getContainingFile());
    if (rParen == null || document == null) return;
    // A comma is needed only when parameters already exist: f(a) becomes f(a, x), while f()
    // becomes f(x).
    String separator = parameterList.getParameters().length > 0 ? ", " : "";
    document.insertString(rParen.getTextRange().getStartOffset(), separator + myReferencedName);
    // Committing makes the PSI tree match the edited text before other code reads it.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
