/*
 * Holds a function item that no source text spells out. The name and provider go to the local
 * implicit element base, with the element type fixed to Function. The parameters and return type
 * are kept here and handed back as given. The second constructor takes the name and provider from
 * a stored implicit-element structure's builder, so an element described that way can be rebuilt
 * as a function.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function that no code spells out (one a framework or a doc comment declares, or the constructor call of a class),
 * with its parameters and return type given.
 */
public class JSImplicitFunctionImpl extends JSLocalImplicitElementImpl implements JSFunctionItem {
  /**
   * The array is stored as passed and is not copied, so a later change to it by the caller shows
   * in getParameters.
   */
  private final JSParameterItem @NotNull [] myParameters;
  private final @Nullable JSType myReturnType;

  public JSImplicitFunctionImpl(@NotNull String name,
                                JSParameterItem @NotNull [] parameters,
                                @Nullable JSType returnType,
                                @Nullable PsiElement provider) {
    super(name, null, provider, JSImplicitElement.Type.Function);
    myParameters = parameters;
    myReturnType = returnType;
  }

  public JSImplicitFunctionImpl(@NotNull JSImplicitElementStructureImpl structure,
                                JSParameterItem @NotNull [] parameters,
                                @Nullable JSType returnType) {
    // Only the builder's name and provider are carried over; its namespace, type and properties
    // are not used, so the type stays Function.
    this(structure.myBuilder.myName, parameters, returnType, structure.myBuilder.myProvider);
  }

  @Override
  public JSParameterItem @NotNull [] getParameters() {
    return myParameters;
  }

  @Override
  public @Nullable JSType getReturnType() {
    return myReturnType;
  }

  /**
   * A function built here is never a getter, a setter or a shorthand arrow; these three answers
   * are constant.
   */
  @Override
  public boolean isGetProperty() {
    return false;
  }

  @Override
  public boolean isSetProperty() {
    return false;
  }

  @Override
  public boolean isShorthandArrowFunction() {
    return false;
  }
}
