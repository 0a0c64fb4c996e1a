package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the members of TypeScript interfaces and abstract classes in a class: each
 * generated method keeps its signature and throws until it is written, or, for an abstract
 * implementation, stays an abstract signature.
 */
public abstract class TypeScriptImplementMembersFix extends BaseCreateMembersFix<TypeScriptFunction> {
  private final boolean myAbstract;

  public TypeScriptImplementMembersFix(@NotNull PsiElement targetClass, boolean isAbstract) {
    super(targetClass);
    myAbstract = isAbstract;
  }

  @Override
  protected void adjustAttributeList(@NotNull JSAttributeListWrapper attributeListWrapper, @NotNull TypeScriptFunction element) {
    attributeListWrapper.overrideModifier(JSAttributeList.ModifierType.ABSTRACT, myAbstract);
  }

  @Override
  protected @Nullable String buildFunctionBodyText(@NotNull JSFunction function, @NotNull String argumentsText) {
    return myAbstract ? null : "throw new Error(\"Method not implemented.\");";
  }
}
