package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares the unresolved function passed as an argument ({@code run(callback)}) before the statement of the call: on its
 * qualifier where it has one ({@code obj.callback = function () {}}), else as a function (a constant arrow function in
 * ECMAScript 6).
 */
public class CreateJSFunctionFromArgumentIntentionAction implements LocalQuickFix {
  private final String myName;
  private final @Nullable JSExpression myQualifier;
  private final boolean myEcma;

  public CreateJSFunctionFromArgumentIntentionAction(String name, @Nullable JSExpression qualifier, boolean ecma) {
    myName = name;
    myQualifier = qualifier;
    myEcma = ecma;
  }

  @Override
  public @NotNull String getFamilyName() {
    return JavaScriptBundle.message("javascript.create.function.intention.name", myName);
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement place = descriptor.getPsiElement();
    String semicolon = JSCodeStyleSettings.getSemicolon(place);
    String text;
    if (myQualifier != null) {
      text = myQualifier.getText() + "." + myName + " = function () {\n}" + semicolon;
    }
    else {
      text = myEcma ? "const " + myName + " = () => {\n}" + semicolon : "function " + myName + "() {\n}";
    }
    CreateJSVariableIntentionAction.insertBefore(place, false, text);
  }
}
