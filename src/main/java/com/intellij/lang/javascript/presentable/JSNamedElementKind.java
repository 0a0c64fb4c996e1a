package com.intellij.lang.javascript.presentable;

import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The kind of a named JavaScript element, in the same order of checks as {@link JSNamedElementPresenter} names it.
 */
public enum JSNamedElementKind {
  CLASS, GETTER, SETTER, METHOD, FUNCTION, PARAMETER, FIELD, LOCAL_CONST, LOCAL_VARIABLE, CONSTANT, VARIABLE, PROPERTY, UNKNOWN;

  /** The element's kind; UNKNOWN for null and for any element none of the kinds fits. */
  public static @NotNull JSNamedElementKind kind(@Nullable PsiElement element) {
    if (element instanceof JSClass) return CLASS;
    if (element instanceof JSFunctionItem) {
      JSFunctionItem function = (JSFunctionItem)element;
      if (function.isGetProperty()) return GETTER;
      if (function.isSetProperty()) return SETTER;
      return PsiTreeUtil.getParentOfType(element, JSClass.class) != null ? METHOD : FUNCTION;
    }
    if (element instanceof JSParameter) return PARAMETER;
    if (element instanceof JSField) return FIELD;
    if (element instanceof JSVariable) {
      JSVariable variable = (JSVariable)element;
      if (variable.isLocal()) return variable.isConst() ? LOCAL_CONST : LOCAL_VARIABLE;
      return variable.isConst() ? CONSTANT : VARIABLE;
    }
    if (element instanceof JSProperty) return PROPERTY;
    return UNKNOWN;
  }
}
