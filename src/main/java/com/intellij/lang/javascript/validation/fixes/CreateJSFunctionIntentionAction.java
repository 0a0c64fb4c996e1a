/*
 * Quick fix that builds the text of a new function or method from the flags set at creation and
 * the call's arguments. It then hands that text to CreateJSVariableIntentionAction, which inserts
 * it as a class member or before a statement.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Declares the unresolved function a call names, with a parameter for each argument: a method of the enclosing class,
 * or a function (an arrow function in a constant) before the statement of the call (the top-level one for module scope).
 */
public class CreateJSFunctionIntentionAction implements LocalQuickFix {
  private final String myName;
  private final boolean myMethod;
  private final boolean myModuleScope;
  private final boolean myAsync;
  private final boolean myArrow;

  public CreateJSFunctionIntentionAction(String name, boolean isMethod, boolean isModuleScope, boolean isAsync, boolean isArrow) {
    myName = name;
    myMethod = isMethod;
    myModuleScope = isModuleScope;
    myAsync = isAsync;
    myArrow = isArrow;
  }

  @Override
  public @NotNull String getFamilyName() {
    return JavaScriptBundle.message(myMethod ? "javascript.create.method.intention.name" : "javascript.create.function.intention.name", myName);
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement place = descriptor.getPsiElement();
    // Parameter names come from the call's arguments; the list is empty when the place is not the
    // callee of a call.
    String parameters = CreateJSVariableIntentionAction.parameterListText(place);
    String async = myAsync ? "async " : "";
    if (myMethod) {
      JSClass jsClass = PsiTreeUtil.getParentOfType(place, JSClass.class);
      // Without an enclosing class nothing is written.
      if (jsClass != null) CreateJSVariableIntentionAction.addClassMember(jsClass, async + myName + "(" + parameters + ") {\n}");
      return;
    }
    // For name f, async, and arguments a and b, this gives const f = async (a, b) => {} with the
    // style's semicolon. The arrow form is a declaration statement and takes the semicolon, while
    // the function declaration does not.
    String text = myArrow
                  ? "const " + myName + " = " + async + "(" + parameters + ") => {\n}" + JSCodeStyleSettings.getSemicolon(place)
                  : async + "function " + myName + "(" + parameters + ") {\n}";
    CreateJSVariableIntentionAction.insertBefore(place, myModuleScope, text);
  }
}
