package com.intellij.lang.javascript.frameworks.gcl;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Google Closure Library modules: {@code goog.require('a.b')} names a module that {@code goog.provide('a.b')} or
 * {@code goog.module('a.b')} declares.
 */
public final class JSGclReferenceContributor {
  public static final String GOOG = "goog";
  public static final String REQUIRE = "require";

  private JSGclReferenceContributor() {
  }

  /** Whether the called expression is {@code goog.require}. */
  @Contract("null -> false")
  public static boolean isGoogRequireCall(@Nullable JSExpression methodExpression) {
    return isGoogCall(methodExpression, REQUIRE);
  }

  /** Whether the called expression is {@code goog.<name>}, with {@code goog} unqualified. */
  @Contract("null, _ -> false")
  static boolean isGoogCall(@Nullable JSExpression methodExpression, @NotNull String name) {
    if (!(methodExpression instanceof JSReferenceExpression)) return false;
    if (!name.equals(getReferenceName((JSReferenceExpression)methodExpression))) return false;
    JSExpression qualifier = ((JSReferenceExpression)methodExpression).getQualifier();
    return qualifier instanceof JSReferenceExpression && ((JSReferenceExpression)qualifier).getQualifier() == null &&
           GOOG.equals(getReferenceName((JSReferenceExpression)qualifier));
  }

  /** The reference from the module name of a {@code goog.require('a.b')} call; null where it names none in a string. */
  public static @Nullable JSGclModuleReference getGclModuleReference(@NotNull JSCallExpression call) {
    if (!isGoogRequireCall(call.getStubSafeMethodExpression())) return null;
    JSLiteralExpression argument = JSStubBasedPsiTreeUtil.findRequireCallArgument(call);
    if (argument == null) return null;
    String moduleName = argument.getSignificantValue();
    if (moduleName == null || moduleName.isEmpty() || moduleName.equals(argument.getText())) return null;
    return new JSGclModuleReference(argument, moduleName);
  }

  private static @Nullable String getReferenceName(@NotNull JSReferenceExpression expression) {
    PsiElement nameElement = expression.getReferenceNameElement();
    return nameElement != null ? nameElement.getText() : null;
  }
}
