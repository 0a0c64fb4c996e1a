package com.intellij.lang.javascript.refactoring.util;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;

/**
 * Checks on functions that the JavaScript refactorings and hints share.
 */
public final class JSFunctionsRefactoringUtil {
  private JSFunctionsRefactoringUtil() {
  }

  /** True for the parameter list of an arrow function written {@code x => ...}: one parameter, without parentheses. */
  public static boolean noBracesAroundSingleParameter(@NotNull JSParameterList parameterList) {
    PsiElement first = parameterList.getFirstChild();
    return first != null && PsiUtilCore.getElementType(first) != JSTokenTypes.LPAR && parameterList.getParameters().length == 1;
  }
}
