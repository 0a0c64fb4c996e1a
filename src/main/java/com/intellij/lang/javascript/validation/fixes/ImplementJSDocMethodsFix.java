package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.highlighting.JSMethodToImplement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the methods that a JSDoc {@code @implements} or {@code @extends} names for a class or
 * an object literal.
 */
public final class ImplementJSDocMethodsFix implements LocalQuickFix {
  private final String myClassName;
  private final Map<JSMethodToImplement.MethodKey, JSMethodToImplement> myMethods;

  public ImplementJSDocMethodsFix(@NotNull String className, @NotNull Map<JSMethodToImplement.MethodKey, JSMethodToImplement> methods) {
    myClassName = className;
    myMethods = methods;
  }

  @Override
  public @NotNull String getFamilyName() {
    return JavaScriptBundle.message("javascript.fix.implement.methods", myClassName);
  }

  /** Writes each method, with an empty body, into the nearer class or object literal (comma-separated there) the problem was reported in. */
  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement jsClass = PsiTreeUtil.getNonStrictParentOfType(descriptor.getPsiElement(), JSClass.class, JSObjectLiteralExpression.class);
    if (jsClass == null) return;
    for (JSMethodToImplement method : myMethods.values()) {
      String text = formatFunction(jsClass, project, method);
      if (text != null && jsClass instanceof JSObjectLiteralExpression literal && literal.getProperties().length > 0) text += ",";
      if (text != null) CreateJSVariableIntentionAction.addClassMember(jsClass, text);
    }
  }

  /**
   * The method's signature as the target writes it (typed where the target is TypeScript) with an
   * empty body; null for a method without a name.
   */
  @Nullable
  public static String formatFunction(@NotNull PsiElement classOfInsertionContext, @NotNull Project project, @NotNull JSMethodToImplement method) {
    BaseCreateMembersFix<JSFunction> fix = new BaseCreateMembersFix<>(classOfInsertionContext) {
      @Override
      public Set<JSFunction> getElementsToProcess() {
        return Set.of(method.getElement());
      }

      @Override
      protected @NotNull String buildFunctionBodyText(@NotNull JSFunction function, @NotNull String argumentsText) {
        return "";
      }
    };
    return fix.buildFunctionText(method.getElement(), null);
  }
}
