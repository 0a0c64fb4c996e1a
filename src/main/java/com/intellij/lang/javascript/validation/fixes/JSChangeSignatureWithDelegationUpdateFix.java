/*
 * Rewrites a delegating function and its delegating call as document text: the call's arguments
 * become the other function's parameters in order, and those parameters whose names the function
 * lacks are appended to its own parameter list. The argument list is written before the parameter
 * list, and the document is committed afterwards. Nothing changes when the function's closing
 * parenthesis, either parenthesis of the call's arguments, or the document is missing.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * For a function that hands its call on to another ({@code function f(a) { g(a); }}): takes over the parameters of the
 * other function that it lacks and passes all of them on in the delegating call.
 */
public class JSChangeSignatureWithDelegationUpdateFix extends LocalQuickFixOnPsiElement {
  /**
   * Source of the copied and passed parameters; its name also goes into the title.
   */
  private final JSFunction myFunctionToTakeParamsFrom;
  /**
   * Its text between the argument parentheses is replaced whole.
   */
  private final JSCallExpression myCall;

  public JSChangeSignatureWithDelegationUpdateFix(@NotNull JSFunction function, @NotNull JSFunction functionToTakeParamsFrom, @NotNull JSCallExpression call) {
    // The delegating function is the fix's element and reaches invoke as startElement.
    super(function);
    myFunctionToTakeParamsFrom = functionToTakeParamsFrom;
    myCall = call;
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message("javascript.fix.change.signature.with.delegation", myFunctionToTakeParamsFrom.getName());
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    JSFunction function = (JSFunction)startElement;
    JSParameterList parameterList = function.getParameterList();
    // Only the closing parenthesis is needed, since new parameters are inserted just before it.
    ASTNode rParen = parameterList != null ? parameterList.getNode().findChildByType(JSTokenTypes.RPAR) : null;
    JSArgumentList argumentList = myCall.getArgumentList();
    ASTNode argumentsLParen = argumentList != null ? argumentList.getNode().findChildByType(JSTokenTypes.LPAR) : null;
    ASTNode argumentsRParen = argumentList != null ? argumentList.getNode().findChildByType(JSTokenTypes.RPAR) : null;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (rParen == null || argumentsLParen == null || argumentsRParen == null || document == null) return;
    List<String> own = new ArrayList<>();
    // Names of the parameters the function already has; a parameter without a name adds null.
    for (JSParameterListElement parameter : function.getParameters()) own.add(parameter.getName());
    List<String> added = new ArrayList<>();
    List<String> passed = new ArrayList<>();
    for (JSParameterListElement parameter : myFunctionToTakeParamsFrom.getParameters()) {
      String name = parameter.getName();
      // From g(a, b, ...rest) the passed list is "a, b, ...rest"; a parameter without a name is
      // passed as undefined, which keeps the later arguments in their positions.
      passed.add(name == null ? "undefined" : parameter.isRest() ? "..." + name : name);
      // A parameter is copied with its full text only when its name is not among the function's
      // own: f(a) delegating to g(a, b) gains "b".
      if (!own.contains(parameter.getName())) added.add(parameter.getText());
    }
    // The delegating call stands in the body, after the parameters: it is written first.
    document.replaceString(argumentsLParen.getTextRange().getEndOffset(), argumentsRParen.getTextRange().getStartOffset(), String.join(", ", passed));
    // When every parameter is already present, the parameter list is left as it is.
    if (!added.isEmpty()) {
      // The separator is written only when the function already has parameters, so f() becomes
      // f(b) and f(a) becomes f(a, b).
      document.insertString(rParen.getTextRange().getStartOffset(), (own.isEmpty() ? "" : ", ") + String.join(", ", added));
    }
    // The commit makes the PSI tree match both edits.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
