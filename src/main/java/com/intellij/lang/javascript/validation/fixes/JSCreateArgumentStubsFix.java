/*
 * Resolves the function a call refers to and appends the names of its trailing parameters to the
 * call's argument list as text, then commits the document. Only a callee that is a reference
 * resolving to a JSFunction is handled; otherwise, or when the closing parenthesis or the document
 * is missing, nothing is written.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Completes a call that passes fewer arguments than the called function declares: each missing argument is written as
 * the name of its parameter, for the caller to fill in.
 */
public class JSCreateArgumentStubsFix extends LocalQuickFixOnPsiElement {
  public JSCreateArgumentStubsFix(@NotNull JSCallExpression callExpression) {
    // The call is the fix's element and reaches invoke as startElement.
    super(callExpression);
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message("javascript.fix.create.argument.stubs");
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    JSCallExpression call = (JSCallExpression)startElement;
    // resolve can yield null or an element that is not a function; the check below stops on both.
    PsiElement callee = call.getMethodExpression() instanceof JSReferenceExpression reference ? reference.resolve() : null;
    JSArgumentList argumentList = call.getArgumentList();
    ASTNode rParen = argumentList != null ? argumentList.getNode().findChildByType(JSTokenTypes.RPAR) : null;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    // Past this check argumentList is non-null, because rParen was found in it.
    if (!(callee instanceof JSFunction function) || rParen == null || document == null) return;
    // Passed arguments fill parameters by position, so the stubs start at the first unfilled one.
    int count = argumentList.getArguments().length;
    JSParameterListElement[] parameters = function.getParameters();
    List<String> stubs = new ArrayList<>();
    // For f(a, b, c) called as f(1), count is 1 and the stubs are "b" and "c", so the call becomes
    // f(1, b, c).
    for (int i = count; i < parameters.length; i++) stubs.add(parameters[i].getName());
    // A call that passes at least as many arguments as there are parameters is left untouched.
    if (stubs.isEmpty()) return;
    // Inserted right before ')', with ", " only when arguments already stand there.
    document.insertString(rParen.getTextRange().getStartOffset(), (count > 0 ? ", " : "") + String.join(", ", stubs));
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
