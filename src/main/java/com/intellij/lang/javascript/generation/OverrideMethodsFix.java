package com.intellij.lang.javascript.generation;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.validation.fixes.BaseCreateMembersFix;
import com.intellij.lang.javascript.validation.fixes.JSAttributeListWrapper;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Overrides superclass members in a class: each generated member calls the one it overrides
 * through {@code super}.
 */
public abstract class OverrideMethodsFix extends BaseCreateMembersFix<JSQualifiedNamedElement> {
  public OverrideMethodsFix(@NotNull JSClass jsClass) {
    super(jsClass);
  }

  /** The override has a body, so an abstract member's {@code abstract} is not copied. */
  @Override
  protected void adjustAttributeList(@NotNull JSAttributeListWrapper attributeListWrapper, @NotNull JSQualifiedNamedElement qElement) {
    attributeListWrapper.overrideModifier(JSAttributeList.ModifierType.ABSTRACT, false);
  }

  /**
   * A getter returns the super property, a setter assigns its parameter to it, and a method calls
   * the super method with its parameters, returning the result where the overridden method
   * returns a value.
   */
  @Override
  protected @NotNull String buildFunctionBodyText(@NotNull JSFunction function, @NotNull String argumentsText) {
    String name = function.getName();
    if (function.isGetProperty()) {
      return "return super." + name + ";";
    }
    if (function.isSetProperty()) {
      return "super." + name + " = " + argumentsText + ";";
    }
    String call = "super." + name + "(" + argumentsText + ");";
    return returnsValue(function) ? "return " + call : call;
  }

  /**
   * A declared return type other than void says so; without one, a return statement with a value
   * in the function's own body (not in a nested function) does.
   */
  private static boolean returnsValue(@NotNull JSFunction function) {
    JSTypeDeclaration returnTypeElement = function.getReturnTypeElement();
    if (returnTypeElement != null) {
      return !"void".equals(returnTypeElement.getText());
    }
    for (JSReturnStatement statement : PsiTreeUtil.findChildrenOfType(function.getBlock(), JSReturnStatement.class)) {
      if (statement.getExpression() != null && PsiTreeUtil.getParentOfType(statement, JSFunction.class) == function) {
        return true;
      }
    }
    return false;
  }
}
