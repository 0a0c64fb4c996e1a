/*
 * Adds a constructor to an existing class, taking its parameters from the arguments of the call
 * that uses the class. The fix holds the call and the class as its start and end elements. invoke
 * turns the call's argument list into parameter text and passes a constructor with an empty body
 * to addClassMember.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.validation.fixes.CreateJSVariableIntentionAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the class a constructor taking the arguments of the {@code new} expression that calls it.
 */
public class ES6CreateConstructorFix extends LocalQuickFixOnPsiElement {
  public ES6CreateConstructorFix(@NotNull JSCallExpression callExpression, @NotNull JSClass targetClass) {
    // The call becomes the start element and the class the end element; invoke casts both back to
    // these types.
    super(callExpression, targetClass);
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message("javascript.create.constructor.intention.name");
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    String parameters = CreateJSVariableIntentionAction.parameterListText(((JSCallExpression)startElement).getArgumentList());
    CreateJSVariableIntentionAction.addClassMember((JSClass)endElement, "constructor(" + parameters + ") {\n}");
  }
}
