package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declaration that may have type parameters: a class, an interface, a function, a type alias.
 */
public interface TypeScriptTypeParameterListOwner extends JSElement {
  @Nullable
  TypeScriptTypeParameterList getTypeParameterList();

  /**
   * The type parameters in order; empty where there is no type parameter list.
   */
  TypeScriptTypeParameter @NotNull [] getTypeParameters();
}
