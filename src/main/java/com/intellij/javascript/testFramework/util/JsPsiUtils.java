package com.intellij.javascript.testFramework.util;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI helpers for reading test declarations: statements, calls and the names given to suites and tests.
 */
public final class JsPsiUtils {
  private JsPsiUtils() {
  }

  /**
   * The statements of a file, or of a function's body, in the order they are written.
   */
  public static @NotNull List<JSStatement> listStatementsInExecutionOrder(@NotNull PsiElement element) {
    PsiElement container = element instanceof JSFunction ? ((JSFunction)element).getBlock() : element;
    return PsiTreeUtil.getChildrenOfTypeAsList(container, JSStatement.class);
  }

  /**
   * The call that a statement such as {@code describe("a", () => {});} consists of.
   */
  public static @Nullable JSCallExpression toCallExpressionFromStatement(@Nullable JSStatement statement) {
    if (statement instanceof JSExpressionStatement) {
      JSExpression expression = ((JSExpressionStatement)statement).getExpression();
      if (expression instanceof JSCallExpression) {
        return (JSCallExpression)expression;
      }
    }
    return null;
  }

  /**
   * A quick check of the file's text before its statements are read: false when no call of the global {@code name} can be in
   * it; with {@code withMethodCall}, a call of one of its methods ({@code name.only(...)}) counts too.
   */
  public static boolean mightContainGlobalCall(@NotNull JSFile file, @NotNull String name, boolean withMethodCall) {
    String text = file.getViewProvider().getContents().toString();
    return text.contains(name + "(") || text.contains(name + " (") || withMethodCall && text.contains(name + ".");
  }

  /**
   * A quick text check: false when no method of the global {@code globalVarName} ({@code cy.visit(...)}) can be called in the file.
   */
  public static boolean mightContainGlobalsMethodCall(@NotNull JSFile file, @NotNull String globalVarName) {
    return file.getViewProvider().getContents().toString().contains(globalVarName + ".");
  }

  /**
   * The text a suite or test is named by: a string literal's value or a template string without substitutions; null otherwise.
   */
  public static @Nullable String getPrettyText(@Nullable JSExpression expression) {
    if (expression instanceof JSLiteralExpression) {
      return ((JSLiteralExpression)expression).getStringValue();
    }
    if (expression instanceof JSStringTemplateExpression) {
      String text = expression.getText();
      if (text.length() >= 2 && !text.contains("${")) {
        return text.substring(1, text.length() - 1);
      }
    }
    return null;
  }

  /**
   * The function given as an argument, inside parentheses or not.
   */
  public static @Nullable JSFunctionExpression extractFunctionExpression(@Nullable JSExpression expression) {
    while (expression instanceof JSParenthesizedExpression) {
      expression = ((JSParenthesizedExpression)expression).getInnerExpression();
    }
    return expression instanceof JSFunctionExpression ? (JSFunctionExpression)expression : null;
  }

  /**
   * For a reference to a variable, the variable's initializer; otherwise the expression itself.
   */
  public static @Nullable JSExpression extractInitExpression(@Nullable JSExpression expression) {
    if (expression instanceof JSReferenceExpression) {
      PsiElement resolved = ((JSReferenceExpression)expression).resolve();
      return resolved instanceof JSVariable ? ((JSVariable)resolved).getInitializer() : null;
    }
    return expression;
  }

  /**
   * The identifier of the called name, e.g. the {@code it} of {@code it("a", ...)} or the {@code only} of {@code it.only(...)}.
   */
  public static @Nullable PsiElement getMethodNameLeafElement(@NotNull JSCallExpression callExpression) {
    JSExpression methodExpression = callExpression.getMethodExpression();
    return methodExpression instanceof JSReferenceExpression ? ((JSReferenceExpression)methodExpression).getReferenceNameElement() : null;
  }
}
