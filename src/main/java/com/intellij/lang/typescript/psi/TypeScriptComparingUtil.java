package com.intellij.lang.typescript.psi;

import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.psi.PsiElement;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells whether two TypeScript declarations of one name declare the same thing, as library files that repeat a
 * declaration do.
 */
public final class TypeScriptComparingUtil {
  private TypeScriptComparingUtil() {
  }

  /**
   * Same parameter count, and each parameter alike in its declared type, optionality and rest.
   */
  public static boolean areFunctionsSimilar(@NotNull TypeScriptFunction function1, @NotNull TypeScriptFunction function2) {
    JSParameterListElement[] parameters1 = function1.getParameters();
    JSParameterListElement[] parameters2 = function2.getParameters();
    if (parameters1.length != parameters2.length) {
      return false;
    }
    for (int i = 0; i < parameters1.length; i++) {
      if (parameters1[i].isOptional() != parameters2[i].isOptional() ||
          parameters1[i].isRest() != parameters2[i].isRest() ||
          !Objects.equals(getTypeText(parameters1[i]), getTypeText(parameters2[i]))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Same declared type.
   */
  public static boolean areVariablesSimilar(@NotNull JSFieldVariable variable1, @NotNull JSFieldVariable variable2) {
    return Objects.equals(getTypeText(variable1), getTypeText(variable2));
  }

  private static @Nullable String getTypeText(@NotNull JSTypeDeclarationOwner owner) {
    PsiElement typeElement = owner.getTypeElement();
    return typeElement == null ? null : typeElement.getText();
  }
}
